// Generated from Spatial.g4 by ANTLR 4.7.2
package com.elnovio.pl.system.database.datamodel.spatial;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

/**
 * Builds spatial objects while it parses: multiPolygon() accepts POLYGON or MULTIPOLYGON text and
 * leaves a MultiPolygon in its context, point() accepts POINT text and leaves a SpatialPoint;
 * smaller rules hand their results upward through public context fields.
 */
@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class SpatialParser extends Parser {
	static { RuntimeMetaData.checkVersion("4.7.2", RuntimeMetaData.VERSION); }

	// Shared by every parser instance, so prediction work learned on one input carries over to
	// later parses.
	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	// Must equal SpatialLexer's token numbers, since match compares the types of incoming tokens
	// with these constants.
	public static final int
		T__0=1, T__1=2, T__2=3, MULTIPOLYGON=4, POLYGON=5, POINT=6, NUMBER=7, 
		WS=8;
	// Each rule index is the position of the rule's name in ruleNames and is what getRuleIndex
	// reports for its context.
	public static final int
		RULE_multiPolygon = 0, RULE_rings = 1, RULE_ring = 2, RULE_coordinate = 3, 
		RULE_point = 4;
	private static String[] makeRuleNames() {
		return new String[] {
			"multiPolygon", "rings", "ring", "coordinate", "point"
		};
	}
	public static final String[] ruleNames = makeRuleNames();

	private static String[] makeLiteralNames() {
		return new String[] {
			null, "'('", "','", "')'"
		};
	}
	private static final String[] _LITERAL_NAMES = makeLiteralNames();
	private static String[] makeSymbolicNames() {
		return new String[] {
			null, null, null, null, "MULTIPOLYGON", "POLYGON", "POINT", "NUMBER", 
			"WS"
		};
	}
	private static final String[] _SYMBOLIC_NAMES = makeSymbolicNames();
	public static final Vocabulary VOCABULARY = new VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES);

	/**
	 * @deprecated Use {@link #VOCABULARY} instead.
	 */
	@Deprecated
	public static final String[] tokenNames;
	static {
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

	@Override
	public String getGrammarFileName() { return "Spatial.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public ATN getATN() { return _ATN; }

	public SpatialParser(TokenStream input) {
		super(input);
		// The simulator runs on the shared ATN, DFA array and cache declared above, so all parsers
		// share prediction state.
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	public static class MultiPolygonContext extends ParserRuleContext {
		/**
		 * _multiPolygon is the rule's result; r holds whichever rings context was parsed last and
		 * is overwritten on each group.
		 */
		public MultiPolygon _multiPolygon;
		public RingsContext r;
		public TerminalNode EOF() { return getToken(SpatialParser.EOF, 0); }
		public TerminalNode MULTIPOLYGON() { return getToken(SpatialParser.MULTIPOLYGON, 0); }
		public TerminalNode POLYGON() { return getToken(SpatialParser.POLYGON, 0); }
		public List<RingsContext> rings() {
			return getRuleContexts(RingsContext.class);
		}
		public RingsContext rings(int i) {
			return getRuleContext(RingsContext.class,i);
		}
		public MultiPolygonContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_multiPolygon; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).enterMultiPolygon(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).exitMultiPolygon(this);
		}
	}

	public final MultiPolygonContext multiPolygon() throws RecognitionException {
		MultiPolygonContext _localctx = new MultiPolygonContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_multiPolygon);
		 // Local to this call; collects one Polygon per parenthesized rings group, in input order.
		 List<Polygon> polygons = new ArrayList<Polygon>(); 
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(29);
			_errHandler.sync(this);
			// One token of lookahead picks the form: MULTIPOLYGON takes a parenthesized,
			// comma-separated list of rings groups, POLYGON takes exactly one group; anything else
			// raises NoViableAltException, handled by the catch below.
			switch (_input.LA(1)) {
			case MULTIPOLYGON:
				{
				setState(10);
				match(MULTIPOLYGON);
				setState(11);
				match(T__0);
				setState(12);
				((MultiPolygonContext)_localctx).r = rings();
				 polygons.add(new Polygon(((MultiPolygonContext)_localctx).r._rings)); 
				setState(20);
				_errHandler.sync(this);
				_la = _input.LA(1);
				// Each ',' announces another group and the loop ends at the first other token,
				// which must be ')'; MULTIPOLYGON(((0 0,1 0,1 1,0 0)),((5 5,6 5,6 6,5 5))) runs
				// the loop once and yields two polygons.
				while (_la==T__1) {
					{
					{
					setState(14);
					match(T__1);
					setState(15);
					((MultiPolygonContext)_localctx).r = rings();
					 polygons.add(new Polygon(((MultiPolygonContext)_localctx).r._rings)); 
					}
					}
					setState(22);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(23);
				match(T__2);
				}
				break;
			// POLYGON has no outer parentheses of its own: POLYGON((0 0,1 0,1 1,0 0)) reaches
			// rings() directly and yields one Polygon with one ring.
			case POLYGON:
				{
				setState(25);
				match(POLYGON);
				setState(26);
				((MultiPolygonContext)_localctx).r = rings();
				 polygons.add(new Polygon(((MultiPolygonContext)_localctx).r._rings)); 
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			setState(31);
			// Requiring EOF makes trailing tokens an error; the MultiPolygon is then built from
			// the text of the tokens from the rule's first token through the last consumed one,
			// and from the collected polygons.
			match(EOF);
			 ((MultiPolygonContext)_localctx)._multiPolygon =  new MultiPolygon(_input.getText(_localctx.start, _input.LT(-1)), polygons); 
			}
		}
		catch (RecognitionException re) {
			// Errors are recorded on the context, reported and recovered from rather than thrown,
			// so a result field assigned after the failing point stays null on the returned
			// context.
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			// Runs on every path, keeping the parser's context stack balanced after an error.
			exitRule();
		}
		return _localctx;
	}

	public static class RingsContext extends ParserRuleContext {
		public List<Ring> _rings;
		public RingContext r;
		public List<RingContext> ring() {
			return getRuleContexts(RingContext.class);
		}
		public RingContext ring(int i) {
			return getRuleContext(RingContext.class,i);
		}
		public RingsContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_rings; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).enterRings(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).exitRings(this);
		}
	}

	public final RingsContext rings() throws RecognitionException {
		RingsContext _localctx = new RingsContext(_ctx, getState());
		// The rings list is created right on entry, before any token is matched, so it is non-null
		// even when the rule fails later.
		enterRule(_localctx, 2, RULE_rings);
		 ((RingsContext)_localctx)._rings =  new ArrayList<Ring>(); 
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(34);
			match(T__0);
			setState(35);
			((RingsContext)_localctx).r = ring();
			 // The first ring becomes the polygon's outer boundary; rings added by the loop below
			 // become its holes, as Polygon reads them.
			 _localctx._rings.add(((RingsContext)_localctx).r._ring); 
			setState(43);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==T__1) {
				{
				{
				setState(37);
				match(T__1);
				setState(38);
				((RingsContext)_localctx).r = ring();
				 _localctx._rings.add(((RingsContext)_localctx).r._ring); 
				}
				}
				setState(45);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(46);
			match(T__2);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public static class RingContext extends ParserRuleContext {
		/**
		 * Set only after the closing ')' is matched, so it stays null when the rule fails earlier.
		 */
		public Ring _ring;
		public CoordinateContext c;
		public List<CoordinateContext> coordinate() {
			return getRuleContexts(CoordinateContext.class);
		}
		public CoordinateContext coordinate(int i) {
			return getRuleContext(CoordinateContext.class,i);
		}
		public RingContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_ring; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).enterRing(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).exitRing(this);
		}
	}

	public final RingContext ring() throws RecognitionException {
		RingContext _localctx = new RingContext(_ctx, getState());
		enterRule(_localctx, 4, RULE_ring);
		 // Coordinates gather here in input order and reach the Ring only after the closing ')'.
		 List<SpatialPoint> points = new ArrayList<SpatialPoint>(); 
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(48);
			match(T__0);
			setState(49);
			((RingContext)_localctx).c = coordinate();
			 points.add(((RingContext)_localctx).c._point); 
			setState(57);
			_errHandler.sync(this);
			_la = _input.LA(1);
			// For (0 0, 1 0, 1 1, 0 0) one coordinate is matched before the loop, which then runs
			// three times and stops at ')' with four points.
			while (_la==T__1) {
				{
				{
				setState(51);
				match(T__1);
				setState(52);
				((RingContext)_localctx).c = coordinate();
				 points.add(((RingContext)_localctx).c._point); 
				}
				}
				setState(59);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(60);
			match(T__2);
			 ((RingContext)_localctx)._ring =  new Ring(points); 
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public static class CoordinateContext extends ParserRuleContext {
		public SpatialPoint _point;
		/**
		 * The first NUMBER of a pair is the longitude (x) and the second the latitude (y).
		 */
		public Token longitude;
		public Token latitude;
		public List<TerminalNode> NUMBER() { return getTokens(SpatialParser.NUMBER); }
		public TerminalNode NUMBER(int i) {
			return getToken(SpatialParser.NUMBER, i);
		}
		public CoordinateContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_coordinate; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).enterCoordinate(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).exitCoordinate(this);
		}
	}

	public final CoordinateContext coordinate() throws RecognitionException {
		CoordinateContext _localctx = new CoordinateContext(_ctx, getState());
		enterRule(_localctx, 6, RULE_coordinate);
		try {
			enterOuterAlt(_localctx, 1);
			{
			// For 12.5 3 the point gets longitude 12.5 and latitude 3; the token texts go to
			// BigDecimal unchanged, so no precision is lost to doubles.
			setState(63);
			((CoordinateContext)_localctx).longitude = match(NUMBER);
			setState(64);
			((CoordinateContext)_localctx).latitude = match(NUMBER);
			 ((CoordinateContext)_localctx)._point =  new SpatialPoint(new BigDecimal((((CoordinateContext)_localctx).longitude!=null?((CoordinateContext)_localctx).longitude.getText():null)), new BigDecimal((((CoordinateContext)_localctx).latitude!=null?((CoordinateContext)_localctx).latitude.getText():null))); 
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public static class PointContext extends ParserRuleContext {
		public SpatialPoint _point;
		/**
		 * Reuses the coordinate rule, so a POINT is read in the same longitude-then-latitude order
		 * as ring vertices.
		 */
		public CoordinateContext c;
		public TerminalNode POINT() { return getToken(SpatialParser.POINT, 0); }
		public TerminalNode EOF() { return getToken(SpatialParser.EOF, 0); }
		public CoordinateContext coordinate() {
			return getRuleContext(CoordinateContext.class,0);
		}
		public PointContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_point; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).enterPoint(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SpatialListener ) ((SpatialListener)listener).exitPoint(this);
		}
	}

	public final PointContext point() throws RecognitionException {
		PointContext _localctx = new PointContext(_ctx, getState());
		enterRule(_localctx, 8, RULE_point);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(67);
			// Expected form is POINT(lon lat) followed by end of input; the result is the
			// coordinate's point itself.
			match(POINT);
			setState(68);
			match(T__0);
			setState(69);
			((PointContext)_localctx).c = coordinate();
			setState(70);
			match(T__2);
			setState(71);
			match(EOF);
			 ((PointContext)_localctx)._point =  ((PointContext)_localctx).c._point; 
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	// Serialized form of the parser's automaton, read only by the ATN initializer below.
	public static final String _serializedATN =
		"\3\u608b\ua72a\u8133\ub9ed\u417c\u3be7\u7786\u5964\3\nM\4\2\t\2\4\3\t"+
		"\3\4\4\t\4\4\5\t\5\4\6\t\6\3\2\3\2\3\2\3\2\3\2\3\2\3\2\3\2\7\2\25\n\2"+
		"\f\2\16\2\30\13\2\3\2\3\2\3\2\3\2\3\2\3\2\5\2 \n\2\3\2\3\2\3\2\3\3\3\3"+
		"\3\3\3\3\3\3\3\3\3\3\7\3,\n\3\f\3\16\3/\13\3\3\3\3\3\3\4\3\4\3\4\3\4\3"+
		"\4\3\4\3\4\7\4:\n\4\f\4\16\4=\13\4\3\4\3\4\3\4\3\5\3\5\3\5\3\5\3\6\3\6"+
		"\3\6\3\6\3\6\3\6\3\6\3\6\2\2\7\2\4\6\b\n\2\2\2K\2\37\3\2\2\2\4$\3\2\2"+
		"\2\6\62\3\2\2\2\bA\3\2\2\2\nE\3\2\2\2\f\r\7\6\2\2\r\16\7\3\2\2\16\17\5"+
		"\4\3\2\17\26\b\2\1\2\20\21\7\4\2\2\21\22\5\4\3\2\22\23\b\2\1\2\23\25\3"+
		"\2\2\2\24\20\3\2\2\2\25\30\3\2\2\2\26\24\3\2\2\2\26\27\3\2\2\2\27\31\3"+
		"\2\2\2\30\26\3\2\2\2\31\32\7\5\2\2\32 \3\2\2\2\33\34\7\7\2\2\34\35\5\4"+
		"\3\2\35\36\b\2\1\2\36 \3\2\2\2\37\f\3\2\2\2\37\33\3\2\2\2 !\3\2\2\2!\""+
		"\7\2\2\3\"#\b\2\1\2#\3\3\2\2\2$%\7\3\2\2%&\5\6\4\2&-\b\3\1\2\'(\7\4\2"+
		"\2()\5\6\4\2)*\b\3\1\2*,\3\2\2\2+\'\3\2\2\2,/\3\2\2\2-+\3\2\2\2-.\3\2"+
		"\2\2.\60\3\2\2\2/-\3\2\2\2\60\61\7\5\2\2\61\5\3\2\2\2\62\63\7\3\2\2\63"+
		"\64\5\b\5\2\64;\b\4\1\2\65\66\7\4\2\2\66\67\5\b\5\2\678\b\4\1\28:\3\2"+
		"\2\29\65\3\2\2\2:=\3\2\2\2;9\3\2\2\2;<\3\2\2\2<>\3\2\2\2=;\3\2\2\2>?\7"+
		"\5\2\2?@\b\4\1\2@\7\3\2\2\2AB\7\t\2\2BC\7\t\2\2CD\b\5\1\2D\t\3\2\2\2E"+
		"F\7\b\2\2FG\7\3\2\2GH\5\b\5\2HI\7\5\2\2IJ\7\2\2\3JK\b\6\1\2K\13\3\2\2"+
		"\2\6\26\37-;";
	// Deserialized once at class load, before the static block that sizes _decisionToDFA from it;
	// with the order reversed that block would read a null _ATN.
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		// One initially empty DFA per decision, filled by the simulator as inputs are parsed.
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}
