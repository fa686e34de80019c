/*
 * Reads compiled .class files under a base directory with ASM and turns each into a
 * ClassDescriptor holding its annotation types, type parameters, interfaces and methods. getClass
 * maps a class name to a file path. parseClass loads the bytes into a tree node, then three passes
 * fill one ClassDescriptorBuilder in order: annotations, then type parameters and interfaces, then
 * methods. Where a generic signature exists, ClassSignatureParser or MethodSignatureParser reads
 * it in place of the erased descriptors. toDescriptor or the signature parsers turn every type
 * into a TypeDescriptor.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer.impl;

import com.google.common.base.Throwables;
import com.elnovio.pl.metadata.codegen.classanalyzer.ArrayTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassAnalyzer;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.MethodDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.signature.SignatureReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class BinaryClassAnalyzer implements ClassAnalyzer {

	private Path _base;

	public BinaryClassAnalyzer(Path base) {
		// Fails at construction on a path whose file system is already closed, rather than at the
		// first lookup.
		if (!base.getFileSystem().isOpen()) {
			throw new IllegalArgumentException(String.format("Provided path for BinaryClassAnalyzer has closed FS '%s'", base.toAbsolutePath().toString()));
		}
		_base = base;
	}

	@Override
	public ClassDescriptor getClass(String className) {
		// A missing file yields null, which lets CompoundClassAnalyzer move on to its next source.
		// An IOException is rethrown unchecked.
		Path source = getSource(_base, className);
		if (!Files.exists(source)) {
			return null;
		} else {
			try (InputStream in = Files.newInputStream(source)) {
				return parseClass(in);
			} catch (IOException e) {
				throw Throwables.propagate(e);
			}
		}
	}

	private Path getSource(Path base, String className) {
		// Dots become directory separators: com.x.Foo maps to base/com/x/Foo.class. A nested name
		// such as com.x.Foo$Bar keeps its $ and maps to com/x/Foo$Bar.class.
		return base.resolve(className.replace('.','/') + ".class");
	}

	private ClassDescriptor parseClass(InputStream input) throws IOException {
		ClassReader classReader = new ClassReader(input);
		ClassNode classNode = new ClassNode();
		// Flag 0 sets none of ASM's skip options, so the whole class is parsed into the node.
		classReader.accept(classNode, 0);
		ClassDescriptorBuilder classBuilder = new ClassDescriptorBuilder();
		parseAnnotations(classBuilder, classNode);
		parseTypeParametersAndInterfaces(classBuilder, classNode);
		parseMethods(classBuilder, classNode);
		return classBuilder.build();
	}

	@SuppressWarnings("unchecked")
	private void parseAnnotations(ClassDescriptorBuilder classBuilder, ClassNode classNode) {
		// Both runtime-visible and class-retention (invisible) annotations are collected into the
		// same list.
		addAnnotationTypes(classNode.visibleAnnotations, classBuilder);
		addAnnotationTypes(classNode.invisibleAnnotations, classBuilder);
	}

	private void addAnnotationTypes(List<?> annotationNodes, ClassDescriptorBuilder builder) {
		if(annotationNodes != null) {
			for (Object o : annotationNodes) {
				AnnotationNode annotationNode = (AnnotationNode) o;
				builder.withAnnotationType(toDescriptor(Type.getType(annotationNode.desc)));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void parseTypeParametersAndInterfaces(ClassDescriptorBuilder classBuilder, ClassNode classNode) {
		// With a generic signature, the type parameters and parameterized interfaces come from
		// that signature. Otherwise no type parameters are recorded and only the raw interface
		// names are added. The superclass is recorded in neither case.
		if (classNode.signature != null) {
			ClassSignatureParser classSignatureParser = new ClassSignatureParser(classBuilder);
			new SignatureReader(classNode.signature).accept(classSignatureParser);
		} else {
			for (Object internalName : classNode.interfaces) {
				classBuilder.withInterface(new ClassTypeDescriptor(Type.getObjectType((String) internalName).getClassName()));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void parseMethods(ClassDescriptorBuilder classBuilder, ClassNode classNode) {
		for (Object methodObj : classNode.methods) {
			MethodDescriptorBuilder builder = new MethodDescriptorBuilder();
			MethodNode methodNode = (MethodNode) methodObj;
			// Constructors and the static initializer are skipped, so only ordinary methods reach
			// the class builder.
			if (methodNode.name.equals("<clinit>") || methodNode.name.equals("<init>")) {
				continue;
			}
			builder.withName(methodNode.name);
			addAnnotationTypes(methodNode.visibleAnnotations, builder);
			addAnnotationTypes(methodNode.invisibleAnnotations, builder);
			// Methods without a signature fall back to the erased descriptor for their return and
			// parameter types.
			if (methodNode.signature != null) {
				MethodSignatureParser methodSignatureParser = new MethodSignatureParser(builder);
				new SignatureReader(methodNode.signature).accept(methodSignatureParser);
			} else {
				builder.withReturnType(toDescriptor(Type.getReturnType(methodNode.desc)));
				for (Type parameterType : Type.getArgumentTypes(methodNode.desc)) {
					builder.withParameterType(toDescriptor(parameterType));
				}
			}
			// The signature may lack a throws clause, so the raw exceptions list fills in whenever
			// signature parsing added no exception types.
			if (builder.getExceptionTypes().isEmpty()) {
				for (Object exceptionObj : methodNode.exceptions) {
					String exceptionTypeInternalName = (String) exceptionObj;
					builder.withExceptionType(toDescriptor(Type.getObjectType(exceptionTypeInternalName)));
				}
			}
			classBuilder.withMethod(builder.build());
		}
	}

	private void addAnnotationTypes(List<?> annotationNodes, MethodDescriptorBuilder builder) {
		if(annotationNodes != null) {
			for (Object o : annotationNodes) {
				AnnotationNode annotationNode = (AnnotationNode) o;
				builder.withAnnotationType(toDescriptor(Type.getType(annotationNode.desc)));
			}
		}
	}

	private TypeDescriptor toDescriptor(Type type) {
		TypeDescriptor result;
		// Arrays are built from the element type outward. String[][] has element java.lang.String
		// and two dimensions, which gives Array(Array(Class java.lang.String)). Primitives and
		// void become ClassTypeDescriptors named int, void and so on.
		if (type.getSort() == Type.ARRAY) {
			result = new ClassTypeDescriptor(type.getElementType().getClassName());
			for (int i = 0; i < type.getDimensions(); i++) {
				result = new ArrayTypeDescriptor(result);
			}
		} else {
			result = new ClassTypeDescriptor(type.getClassName());
		}
		return result;
	}

}
