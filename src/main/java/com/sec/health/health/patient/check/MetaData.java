/*
 * Static lookup tables for the check screen: image and label layout sizes, names keyed by integer,
 * and per-key points and lines. CheckFragment looks up negative keys from CheckView in diseases;
 * negative keys appear only there, keys 2 to 13 appear in diseases, points and lines alike, and
 * key 1 has a name but no point or line. Every table is filled in a static block when the class is
 * first used, and the maps and shapes are public and mutable.
 */
package com.sec.health.health.patient.check;

import java.util.ArrayList;
import java.util.HashMap;

public class MetaData {

    //图像尺寸
    public static final int IMG_WIDTH = 720;
    /**
     * Every point and line coordinate below lies within this 720 by 1010 space: the largest x is
     * 680 and the largest y is 877.
     */
    public static final int IMG_HEIGHT = 1010;
    //文本标签间距
    public static final int CONTENT_MARGIN_LEFT = 40;
    public static final int LABEL_MARGIN_TOP = 10;
    public static final int LABEL_PADDING_HORIZONAL = 26;
    public static final int LABEL_PADDING_VERTICAL = 6;
    public static final int POINT_SIZE = 27;
    /**
     * Starts at the left content margin, so its x is 40; its y is fixed at 587.
     */
    public static final Point FIRST_LABEL_POSITION = new Point(CONTENT_MARGIN_LEFT, 587);
    //疾病类型映射
    public static HashMap<Integer, String> diseases = new HashMap<>();

    static {
        // Covers negative keys -7 to -1 and positive keys 1 to 13; CheckFragment sends 0 - key as
        // the tagId for negatives, so -7 becomes "7".
        diseases.put(-7, "心肺训练");
        diseases.put(-6, "生活训练");
        diseases.put(-5, "步行训练");
        diseases.put(-4, "言语训练");
        diseases.put(-3, "认知训练");
        diseases.put(-2, "平衡训练");
        diseases.put(-1, "站立训练");
        diseases.put(1, "训练方式");
        diseases.put(2, "脑康复");
        diseases.put(3, "颈椎&吞咽康复");
        diseases.put(4, "心肺康复");
        diseases.put(5, "脊柱康复");
        diseases.put(6, "髋关节");
        diseases.put(7, "膝关节");
        diseases.put(8, "腰椎");
        diseases.put(9, "腕关节");
        diseases.put(10, "指关节");
        diseases.put(11, "肩关节");
        diseases.put(12, "肘关节");
        diseases.put(13, "踝关节");
    }

    /**
     * Mutable coordinate pair; the instances in these tables are shared statics, so changing one
     * changes it for every reader.
     */
    public static class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Each key from 2 to 13 maps to a list holding one point.
     */
    public static HashMap<Integer, ArrayList<Point>> points = new HashMap<>();
    static {

        ArrayList<Point> list2 = new ArrayList<>();
        list2.add(new Point(355, 80));
        ArrayList<Point> list3 = new ArrayList<>();
        list3.add(new Point(355, 158));
        ArrayList<Point> list4 = new ArrayList<>();
        list4.add(new Point(408, 255));
        ArrayList<Point> list5 = new ArrayList<>();
        list5.add(new Point(355, 289));
        ArrayList<Point> list6 = new ArrayList<>();
        list6.add(new Point(421, 480));
        ArrayList<Point> list7 = new ArrayList<>();
        list7.add(new Point(391, 698));
        ArrayList<Point> list8 = new ArrayList<>();
        list8.add(new Point(355, 410));
        ArrayList<Point> list9 = new ArrayList<>();
        list9.add(new Point(198, 456));
        ArrayList<Point> list10 = new ArrayList<>();
        list10.add(new Point(481, 537));
        ArrayList<Point> list11 = new ArrayList<>();
        list11.add(new Point(250, 221));
        ArrayList<Point> list12 = new ArrayList<>();
        list12.add(new Point(465, 351));
        ArrayList<Point> list13 = new ArrayList<>();
        list13.add(new Point(400, 864));
        
        points.put(2,list2);
        points.put(3,list3);
        points.put(4,list4);
        points.put(5,list5);
        points.put(6,list6);
        points.put(7,list7);
        points.put(8,list8);
        points.put(9,list9);
        points.put(10,list10);
        points.put(11,list11);
        points.put(12,list12);
        points.put(13,list13);
    }

    /**
     * Segment between two points, used by the lines table.
     */
    public static class Line {
        public Point point1;
        public Point point2;

        public Line(Point point1, Point point2) {
            this.point1 = point1;
            this.point2 = point2;
        }
    }

    public static HashMap<Integer, Line> lines = new HashMap<>();
    static {
        // One end of each line is its key's point plus 13 in both x and y (13 is POINT_SIZE / 2 in
        // integer division); the other end is x 680, which is IMG_WIDTH minus CONTENT_MARGIN_LEFT,
        // or x 40, the margin itself. Example: key 3's point (355, 158) gives the line from (40,
        // 171) to (368, 171), so moving a point means moving its line to match.
        lines.put(2,new Line(new Point(368,93),new Point(680,93)));
        lines.put(3,new Line(new Point(40,171),new Point(368,171)));
        lines.put(4,new Line(new Point(421,268),new Point(680,268)));
        lines.put(5,new Line(new Point(40,302),new Point(368,302)));
        lines.put(6,new Line(new Point(434,493),new Point(680,493)));
        lines.put(7,new Line(new Point(404,711),new Point(680,711)));
        lines.put(8,new Line(new Point(368,423),new Point(680,423)));
        lines.put(9,new Line(new Point(40,469),new Point(211,469)));
        lines.put(10,new Line(new Point(494,550),new Point(680,550)));
        lines.put(11,new Line(new Point(40,234),new Point(263,234)));
        lines.put(12,new Line(new Point(478,364),new Point(680,364)));
        lines.put(13,new Line(new Point(413,877),new Point(680,877)));
    }


}
