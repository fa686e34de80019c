# Compiles a compass project; run by CompassCompiler under JRuby.
#
# Set by CompassCompiler before the run:
#   projectDir  the compass project directory
#   sassDir     optional, the stylesheet sources, relative to projectDir (default "sass")
#   cssDir      optional, where the css goes, relative to projectDir (default "stylesheets")
#
# The load path holds the lib directory of each gem unpacked from compass-home.zip. A gem that
# ships stylesheets keeps them in "stylesheets" beside its lib directory (the compass framework
# does), and they can be imported from every sass file of the project.
#
# Like "compass compile", every sass file whose name does not start with "_" is compiled into the
# css directory under the same relative path. The value of the script is the exit code: 0 when all
# files compiled, 1 otherwise.

require 'sass'
require 'sass/plugin'

project_path = File.expand_path(projectDir)
sass_path = File.expand_path(defined?(sassDir) && sassDir ? sassDir : 'sass', project_path)
css_path = File.expand_path(defined?(cssDir) && cssDir ? cssDir : 'stylesheets', project_path)

framework_paths = $LOAD_PATH.map { |lib| File.expand_path('../stylesheets', lib.to_s) }.
  select { |dir| File.directory?(dir) }.uniq

compiler = Sass::Plugin::Compiler.new(
  :template_location => [[sass_path, css_path]],
  :load_paths => framework_paths,
  :always_update => true,
  :cache => false,
  :full_exception => false,
  :unix_newlines => true,
  :sourcemap => :none)

errors = 0
compiler.on_updated_stylesheet do |template, css|
  puts "    write #{css}"
end
compiler.on_compilation_error do |error, template, css|
  errors += 1
  $stderr.puts "    error #{template} (#{error.message})"
end

if File.directory?(sass_path)
  compiler.update_stylesheets
else
  errors += 1
  $stderr.puts "    error #{sass_path} is not a directory"
end

errors > 0 ? 1 : 0
