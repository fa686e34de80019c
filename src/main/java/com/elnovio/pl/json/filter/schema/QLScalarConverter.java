/*
 * Maps a scalar JSON schema property, or an array of scalars, to the matching graphql-java scalar
 * type, choosing first by JSON type and then by format string. Types and formats that no case
 * matches end up as GraphQLString.
 */
package com.elnovio.pl.json.filter.schema;

import graphql.Scalars;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLType;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.JsonSchemaProperty;

public class QLScalarConverter
{
    public static GraphQLType convertScalarPropertyToQLScalar(JsonSchemaProperty prop) {
        if (prop.isScalar()) {
            return formattedJsonTypeToQLScalar(prop.getFormattedType());
        }
        // An array of scalars becomes a GraphQL list of its item scalar; for example, an integer
        // array with format int64 becomes a list of GraphQLLong.
        if (prop.isScalarArray()) {
            return GraphQLList.list(formattedJsonTypeToQLScalar(prop.getItems().getFormattedType()));
        }
        throw new IllegalStateException(String.format("Property %s is not scalar", prop.getName()));
    }

    protected static GraphQLType formattedJsonTypeToQLScalar(FormattedJsonType type) {
        // This is checked once because switching on a null format string would throw a
        // NullPointerException; each inner switch is guarded by this flag.
        boolean hasformat = type.getFormat() != null;
        //noinspection EnumSwitchWithConstantEnum
        switch (type.getJsonType()) {
            default:
                return Scalars.GraphQLString;
            case boolean_type:
                return Scalars.GraphQLBoolean;
            case number:
                if (hasformat) {
                    //noinspection SwitchStatementWithTooFewBranches
                    switch (type.getFormat()) {
                        case "double":
                        case "float":
                            return Scalars.GraphQLFloat;
                    }
                } else {
                    return Scalars.GraphQLFloat;
                }
            // Cases without a return fall through: a number with format int64 reaches this branch
            // and yields GraphQLLong, while an integer with format gw-bigdecimal falls on to the
            // string case and yields GraphQLBigDecimal.
            case integer:
                if (!hasformat) {
                    return Scalars.GraphQLInt;
                }
                switch (type.getFormat()) {
                    case "int32":
                        return Scalars.GraphQLInt;
                    case "int64":
                        return Scalars.GraphQLLong;
                }
            case string:
                if (!hasformat) {
                    return Scalars.GraphQLString;
                }
                switch (type.getFormat()) {
                    case "byte":
                    case "gw-money":
                    case "date-time":
                    case "time":
                    case "date":
                    case "gw-biginteger":
                        return Scalars.GraphQLString;

                    case "gw-bigdecimal":
                        return Scalars.GraphQLBigDecimal;
                }
        }
        if (type.getGwType() != null) {
        }
        // Any format that no case matches, such as a string with format uuid, ends here as
        // GraphQLString.
        return Scalars.GraphQLString;
    }
}
