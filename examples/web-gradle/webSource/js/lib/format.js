function formatName(first, last) {
  return last + ', ' + first;
}
