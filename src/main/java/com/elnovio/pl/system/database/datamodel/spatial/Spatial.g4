grammar Spatial;

@header {
import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
}

multiPolygon returns [MultiPolygon _multiPolygon]
  @init { List<Polygon> polygons = new ArrayList<Polygon>(); }
  : ( MULTIPOLYGON '(' r=rings { polygons.add(new Polygon($r._rings)); } ( ',' r=rings { polygons.add(new Polygon($r._rings)); } )* ')'
    | POLYGON r=rings { polygons.add(new Polygon($r._rings)); }
    ) EOF
    { $_multiPolygon = new MultiPolygon($text, polygons); }
  ;

rings returns [List<Ring> _rings]
  @init { $_rings = new ArrayList<Ring>(); }
  : '(' r=ring { $_rings.add($r._ring); } ( ',' r=ring { $_rings.add($r._ring); } )* ')'
  ;

ring returns [Ring _ring]
  @init { List<SpatialPoint> points = new ArrayList<SpatialPoint>(); }
  : '(' c=coordinate { points.add($c._point); } ( ',' c=coordinate { points.add($c._point); } )* ')'
    { $_ring = new Ring(points); }
  ;

coordinate returns [SpatialPoint _point]
  : longitude=NUMBER latitude=NUMBER { $_point = new SpatialPoint(new BigDecimal($longitude.text), new BigDecimal($latitude.text)); }
  ;

point returns [SpatialPoint _point]
  : POINT '(' c=coordinate ')' EOF { $_point = $c._point; }
  ;

MULTIPOLYGON : [Mm][Uu][Ll][Tt][Ii][Pp][Oo][Ll][Yy][Gg][Oo][Nn] ;
POLYGON : [Pp][Oo][Ll][Yy][Gg][Oo][Nn] ;
POINT : [Pp][Oo][Ii][Nn][Tt] ;
NUMBER : '-'? [0-9]+ ( '.' [0-9]+ )? ( [eE] [+-]? [0-9]+ )? ;
WS : [ \t\r\n]+ -> skip ;
