export const describe = (names: string[]): string => names.map(name => `<${name}>`).join(' ');
