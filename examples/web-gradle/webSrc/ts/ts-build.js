// The application's TypeScript build, which compileTs runs with node: src/app.ts and src/embedded.ts, each
// transpiled to ES5 into build/ as the production file and a debug file with an inline source map.
const fs = require('fs');
const path = require('path');
const ts = require('typescript');

const args = {};
for (let i = 2; i < process.argv.length; i += 2) {
  args[process.argv[i].replace(/^--/, '')] = process.argv[i + 1];
}
fs.mkdirSync('build', { recursive: true });
for (const [source, output, debugOutput] of [
  ['src/app.ts', args['output'], args['debug-output']],
  ['src/embedded.ts', args['embedded-output'], args['debug-embedded-output']]]) {
  const text = fs.readFileSync(source, 'utf8');
  for (const [file, inlineSourceMap] of [[output, false], [debugOutput, true]]) {
    const result = ts.transpileModule(text, {
      compilerOptions: { target: ts.ScriptTarget.ES5, inlineSourceMap }, fileName: source, reportDiagnostics: true });
    if (result.diagnostics.length > 0) {
      console.error(ts.formatDiagnostics(result.diagnostics, ts.createCompilerHost({})));
      process.exit(1);
    }
    fs.writeFileSync(path.join('build', file), result.outputText);
  }
}
