export class Counter {
  private count = 0;

  increment(by: number = 1): number {
    this.count += by;
    return this.count;
  }
}
