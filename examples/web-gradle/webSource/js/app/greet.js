// Greets the signed-in user.
function greet(user) {
  return 'Hello ' + formatName(user.first, user.last);
}
