/*
 * Recursive-descent parser over the text of one type parameter declaration; it fills a
 * TypeParameterDescriptorBuilder with the parameter's name and each of its bounds. parse stores
 * the signature, the builder and the set of in-scope type variable names in fields and resets the
 * cursor, and every private method then reads and advances that shared cursor. Identifiers found
 * in the set become TypeVarDescriptors and all others become ClassTypeDescriptors; type arguments
 * and wildcards are read by recursion through parseTypeParamBound. Malformed text ends in an
 * IllegalStateException that reports the position and the whole text.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer.impl;

import com.google.common.collect.Lists;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ParametrizedTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeParameterDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeVarDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.WildcardTypeDescriptor;

import java.util.List;
import java.util.Set;

public class SourceGenericValueParser {
    /**
     * Index of the next unread character in _signature.
     */
    private int _pos;
    private String _signature;
    /**
     * Last identifier read by acceptId; callers read it right after expectId succeeds.
     */
    private String _id;
    private TypeParameterDescriptorBuilder _builder;
    private Set<String> _availableTypeVars;

    public void parse(final String signature,
                      TypeParameterDescriptorBuilder builder,
                      Set<String> availableTypeVars) {
        // Every field is reassigned here, so one instance can be reused for several parses, but
        // only for one at a time.
        _pos = 0;
        _signature = signature;
        _builder = builder;
        _availableTypeVars = availableTypeVars;

        // Optional type parameters
        if (accept('<')) {
            // The text holds one type parameter. Its further bounds follow the first one, joined
            // by commas, and are read until the closing '>' is consumed.
            parseTypeParam();
            while (!accept('>')) {
                accept(',');
                _builder.withBound(parseTypeParamBound());
            }
        }
    }

    private void parseTypeParam() {
        // The name must start at the cursor; otherwise error raises IllegalStateException.
        expectId();
        _builder.withName(_id);
        // Only the first bound follows " extends "; any further bounds are read by the loop in
        // parse.
        if (acceptString(" extends ")) {
            TypeDescriptor bound = parseTypeParamBound();
            _builder.withBound(bound);
        } else if (accept(',')) {
            _builder.withBound(parseTypeParamBound());
        }
    }

    private TypeDescriptor parseTypeParamBound() {
        TypeDescriptor result;
        // A '?' starts a wildcard whose bound is parsed recursively, e.g. "? extends Number" gives
        // wildcardExtends(Class Number).
        if (accept('?')) {
            if (acceptString(" extends ")) {
                TypeDescriptor bound = parseTypeParamBound();
                result = WildcardTypeDescriptor.wildcardExtends(bound);
            } else if (acceptString(" super ")) {
                TypeDescriptor bound = parseTypeParamBound();
                result = WildcardTypeDescriptor.wildcardSuper(bound);
            } else {
                result = WildcardTypeDescriptor.wildcard();
            }
        } else {
            expectId();
            TypeDescriptor rawType;
            if(_availableTypeVars.contains(_id)) {
                rawType = new TypeVarDescriptor(_id);
            } else {
                rawType = new ClassTypeDescriptor(_id);
            }
            // Arguments are read until '>', with an optional comma after each, e.g. "Map<K,V>"
            // with K and V in scope gives Parametrized(Class Map, [Var K, Var V]).
            if (accept('<')) {
                List<TypeDescriptor> typeArgs = Lists.newArrayList();
                do {
                    TypeDescriptor typeArg = parseTypeArgument();
                    typeArgs.add(typeArg);
                    accept(',');
                } while (!accept('>'));
                result = new ParametrizedTypeDescriptor(rawType, typeArgs);
            } else if (accept(',')) {
                result = rawType;
            } else {
                result = rawType;
            }
        }
        return result;
    }

    private TypeDescriptor parseTypeArgument() {
        return parseTypeParamBound();
    }


    private void expectId() {
        if (!acceptId()) {
            throw error("Expected Id");
        }
    }

    private boolean acceptId() {
        // cur returns -1 at the end of the text, and -1 is not an identifier start, so the end of
        // input never matches.
        final boolean result = Character.isJavaIdentifierStart(cur());
        if (result) {
            final int start = _pos++;
            // Dots are kept inside the identifier, so a qualified name such as java.lang.Number is
            // read as one id.
            while (Character.isJavaIdentifierPart(cur()) || accept('.')) {
                _pos++;
            }
            _id = _signature.substring(start, _pos);
        }
        return result;
    }

    private boolean acceptString(String str) {
        // The match is checked from the cursor onward, and the cursor moves only on a match.
        final boolean result = _signature.substring(_pos).startsWith(str);
        if (result) {
            _pos += str.length();
        }
        return result;
    }

    private int cur() {
        // -1 marks the end of the text, so accept and acceptId fail there instead of throwing.
        return _pos == _signature.length() ? -1 : _signature.charAt(_pos);
    }

    private boolean accept(char c) {
        final boolean result = cur() == c;
        if (result) {
            _pos++;
        }
        return result;
    }

    private IllegalStateException error(String message) {
        // The exception is thrown here; the declared return type only lets callers write "throw
        // error(...)".
        throw new IllegalStateException(String.format("%s at %d in \"%s\"", message, _pos, _signature));
    }
}
