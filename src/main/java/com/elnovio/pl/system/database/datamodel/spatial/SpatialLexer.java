// Generated from Spatial.g4 by ANTLR 4.7.2
package com.elnovio.pl.system.database.datamodel.spatial;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.misc.*;

/**
 * Splits spatial text into the token types below for SpatialParser; the parser declares the same
 * numbers, so the two lists must change together.
 */
@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class SpatialLexer extends Lexer {
	static { RuntimeMetaData.checkVersion("4.7.2", RuntimeMetaData.VERSION); }

	// Filled in the static block after _ATN and shared, like the context cache, by every lexer
	// instance, so prediction DFAs built while lexing one input are reused by later ones.
	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	// Types 1 to 3 are the literal '(' ',' and ')', matching the literal names below by index;
	// index 0 has no name in either array.
	public static final int
		T__0=1, T__1=2, T__2=3, MULTIPOLYGON=4, POLYGON=5, POINT=6, NUMBER=7, 
		WS=8;
	// Names the runtime reports through getChannelNames and getModeNames; the lexer has a single
	// mode.
	public static String[] channelNames = {
		"DEFAULT_TOKEN_CHANNEL", "HIDDEN"
	};

	public static String[] modeNames = {
		"DEFAULT_MODE"
	};

	private static String[] makeRuleNames() {
		return new String[] {
			"T__0", "T__1", "T__2", "MULTIPOLYGON", "POLYGON", "POINT", "NUMBER", 
			"WS"
		};
	}
	public static final String[] ruleNames = makeRuleNames();

	private static String[] makeLiteralNames() {
		return new String[] {
			null, "'('", "','", "')'"
		};
	}
	// Both name arrays are indexed by token type; here a type has a literal name, a symbolic name,
	// or neither, never both.
	private static final String[] _LITERAL_NAMES = makeLiteralNames();
	private static String[] makeSymbolicNames() {
		return new String[] {
			null, null, null, null, "MULTIPOLYGON", "POLYGON", "POINT", "NUMBER", 
			"WS"
		};
	}
	private static final String[] _SYMBOLIC_NAMES = makeSymbolicNames();
	// Error messages print token types through this vocabulary.
	public static final Vocabulary VOCABULARY = new VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES);

	/**
	 * @deprecated Use {@link #VOCABULARY} instead.
	 */
	@Deprecated
	public static final String[] tokenNames;
	static {
		// For each type the literal name wins, then the symbolic one, then "<INVALID>": type 1
		// gives "'('", type 4 gives "MULTIPOLYGON", type 0 gives "<INVALID>".
		tokenNames = new String[_SYMBOLIC_NAMES.length];
		for (int i = 0; i < tokenNames.length; i++) {
			tokenNames[i] = VOCABULARY.getLiteralName(i);
			if (tokenNames[i] == null) {
				tokenNames[i] = VOCABULARY.getSymbolicName(i);
			}

			if (tokenNames[i] == null) {
				tokenNames[i] = "<INVALID>";
			}
		}
	}

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return tokenNames;
	}

	@Override

	public Vocabulary getVocabulary() {
		return VOCABULARY;
	}


	public SpatialLexer(CharStream input) {
		super(input);
		// Every instance drives the same deserialized ATN and shared caches; without this
		// assignment the lexer has no interpreter to match input with.
		_interp = new LexerATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@Override
	public String getGrammarFileName() { return "Spatial.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public String[] getChannelNames() { return channelNames; }

	@Override
	public String[] getModeNames() { return modeNames; }

	@Override
	public ATN getATN() { return _ATN; }

	// Serialized form of the lexer's automaton, read only by the ATN initializer below.
	public static final String _serializedATN =
		"\3\u608b\ua72a\u8133\ub9ed\u417c\u3be7\u7786\u5964\2\nV\b\1\4\2\t\2\4"+
		"\3\t\3\4\4\t\4\4\5\t\5\4\6\t\6\4\7\t\7\4\b\t\b\4\t\t\t\3\2\3\2\3\3\3\3"+
		"\3\4\3\4\3\5\3\5\3\5\3\5\3\5\3\5\3\5\3\5\3\5\3\5\3\5\3\5\3\5\3\6\3\6\3"+
		"\6\3\6\3\6\3\6\3\6\3\6\3\7\3\7\3\7\3\7\3\7\3\7\3\b\5\b\66\n\b\3\b\6\b"+
		"9\n\b\r\b\16\b:\3\b\3\b\6\b?\n\b\r\b\16\b@\5\bC\n\b\3\b\3\b\5\bG\n\b\3"+
		"\b\6\bJ\n\b\r\b\16\bK\5\bN\n\b\3\t\6\tQ\n\t\r\t\16\tR\3\t\3\t\2\2\n\3"+
		"\3\5\4\7\5\t\6\13\7\r\b\17\t\21\n\3\2\20\4\2OOoo\4\2WWww\4\2NNnn\4\2V"+
		"Vvv\4\2KKkk\4\2RRrr\4\2QQqq\4\2[[{{\4\2IIii\4\2PPpp\3\2\62;\4\2GGgg\4"+
		"\2--//\5\2\13\f\17\17\"\"\2]\2\3\3\2\2\2\2\5\3\2\2\2\2\7\3\2\2\2\2\t\3"+
		"\2\2\2\2\13\3\2\2\2\2\r\3\2\2\2\2\17\3\2\2\2\2\21\3\2\2\2\3\23\3\2\2\2"+
		"\5\25\3\2\2\2\7\27\3\2\2\2\t\31\3\2\2\2\13&\3\2\2\2\r.\3\2\2\2\17\65\3"+
		"\2\2\2\21P\3\2\2\2\23\24\7*\2\2\24\4\3\2\2\2\25\26\7.\2\2\26\6\3\2\2\2"+
		"\27\30\7+\2\2\30\b\3\2\2\2\31\32\t\2\2\2\32\33\t\3\2\2\33\34\t\4\2\2\34"+
		"\35\t\5\2\2\35\36\t\6\2\2\36\37\t\7\2\2\37 \t\b\2\2 !\t\4\2\2!\"\t\t\2"+
		"\2\"#\t\n\2\2#$\t\b\2\2$%\t\13\2\2%\n\3\2\2\2&\'\t\7\2\2\'(\t\b\2\2()"+
		"\t\4\2\2)*\t\t\2\2*+\t\n\2\2+,\t\b\2\2,-\t\13\2\2-\f\3\2\2\2./\t\7\2\2"+
		"/\60\t\b\2\2\60\61\t\6\2\2\61\62\t\13\2\2\62\63\t\5\2\2\63\16\3\2\2\2"+
		"\64\66\7/\2\2\65\64\3\2\2\2\65\66\3\2\2\2\668\3\2\2\2\679\t\f\2\28\67"+
		"\3\2\2\29:\3\2\2\2:8\3\2\2\2:;\3\2\2\2;B\3\2\2\2<>\7\60\2\2=?\t\f\2\2"+
		">=\3\2\2\2?@\3\2\2\2@>\3\2\2\2@A\3\2\2\2AC\3\2\2\2B<\3\2\2\2BC\3\2\2\2"+
		"CM\3\2\2\2DF\t\r\2\2EG\t\16\2\2FE\3\2\2\2FG\3\2\2\2GI\3\2\2\2HJ\t\f\2"+
		"\2IH\3\2\2\2JK\3\2\2\2KI\3\2\2\2KL\3\2\2\2LN\3\2\2\2MD\3\2\2\2MN\3\2\2"+
		"\2N\20\3\2\2\2OQ\t\17\2\2PO\3\2\2\2QR\3\2\2\2RP\3\2\2\2RS\3\2\2\2ST\3"+
		"\2\2\2TU\b\t\2\2U\22\3\2\2\2\13\2\65:@BFKMR\3\b\2\2";
	// Deserialized once at class load; it must come before the static block below, which reads
	// _ATN and would otherwise see it still null.
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		// One DFA per decision point in the ATN, empty at first and grown by the simulator as
		// input is matched.
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}
