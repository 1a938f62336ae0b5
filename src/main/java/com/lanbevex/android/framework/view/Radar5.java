/*
 * Draws a five-axis radar chart: a filled background pentagon, five nested outlines with spokes,
 * and, once exactly five points are supplied, a translucent score polygon with dot markers and a
 * name and score label at each axis. onDraw recomputes the centre and radius fields from the
 * current size on every pass. createGridPath, drawScoreArea and drawLabels all read those fields,
 * so they give correct output only after that step. The data list is shared between addData and
 * onDraw and is guarded by locking on it, so data can be replaced from another thread while a draw
 * waits.
 */
package com.lanbevex.android.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 自定义雷达图
 *
 * 1、画五边形
 * 2、画点
 * 3、文字标注
 */
public class Radar5 extends View {
    /**
     * Holds either zero or exactly five points, and is also the lock for every write; onDraw calls
     * the drawing helpers while holding it.
     */
    private final ArrayList<RadarPoint> data = new ArrayList<>();
    /**
     * Pixels by which labels are pulled in toward the chart from their computed positions.
     */
    private final int TEXT_PADDING = 5;
    //1画笔
    private Paint mPaintLine ;//线条画笔
    private Paint mPaintBg ;//背景色画笔
    private Paint mPaintText;//标题文字
    private Paint mPaintScore;//分数文字
    private Paint mPaintCoverPoint;//点

    /**
     * Centre and circumradius in pixels, written at the start of each onDraw and read by every
     * drawing helper; they stay 0 until the first draw.
     */
    private int xCenter;
    private int yCenter;
    private int radarWidth;

    public Radar5(Context context) {
        super(context);
        init();
    }

    public Radar5(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Radar5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    //*********************************** 初始化画笔等参数 *************************************
    private void init() {
        //1.1 五边形画笔
        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setColor(Color.parseColor("#cecece"));
        mPaintLine.setStyle(Paint.Style.STROKE);

        mPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBg.setColor(Color.parseColor("#f4f4f4"));

        //1.2 文字画笔
        mPaintText = new Paint();
        mPaintText.setColor(Color.BLACK);
        mPaintText.setTextSize(35);
        // Text paints are centred, so the x passed to drawText is the horizontal middle of each
        // label.
        mPaintText.setTextAlign(Paint.Align.CENTER);

        mPaintScore = new Paint();
        mPaintScore.setColor(Color.parseColor("#5dcccc"));
        mPaintScore.setTextSize(30);
        mPaintScore.setTextAlign(Paint.Align.CENTER);

        //1.3 点画笔
        mPaintCoverPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This colour has its own alpha, but drawScoreArea overwrites the alpha with setAlpha on
        // every pass, so only the RGB part of this or of a colour from setCoverPointColor shows.
        mPaintCoverPoint.setColor(Color.parseColor("#805dcccc"));
    }


    /**
     * 画五边形
     * @param radius 中心点到五边形顶点的距离，根据这个半径和要转的角度计算出五边形顶点的坐标。
     * @param drawCross 是否画出中心到各顶点的连线
     * @return 五边形
     */
    protected Path createGridPath(float radius, boolean drawCross) {
        // Twelve floats are six x,y pairs: five vertices at the given radius around (xCenter,
        // yCenter), each offset by -radius·sin and -radius·cos of a fixed angle, plus a copy of
        // the first vertex so the outline ends where it began. Pair 0 is straight above the
        // centre, e.g. centre (300, 450) and radius 200 give (300, 250).
        float[] gridCoord=new float[12];
        gridCoord[0] =       xCenter;
        gridCoord[1] =       yCenter - radius;
        gridCoord[2] =       xCenter - (float) (radius * Math.sin(1.2566370614359172));
        gridCoord[3] =       yCenter - (float) (radius * Math.cos(1.2566370614359172));
        gridCoord[4] =       xCenter - (float) (radius * Math.sin(2.5132741228718345));
        gridCoord[5] =       yCenter - (float) (radius * Math.cos(2.5132741228718345));
        gridCoord[6] =       xCenter - (float) (radius * Math.sin(3.7699111843077517));
        gridCoord[7] =       yCenter - (float) (radius * Math.cos(3.7699111843077517));
        gridCoord[8] =       xCenter - (float) (radius * Math.sin(5.026548245743669));
        gridCoord[9] =       yCenter - (float) (radius * Math.cos(5.026548245743669));
        gridCoord[10] =      xCenter;
        gridCoord[11] =      yCenter - radius;

        // 1.1 设置路径
        Path path = new Path();
        // 五边形
        path.moveTo(gridCoord[0], gridCoord[1]); // 移动到起点
        path.lineTo(gridCoord[2], gridCoord[3]);
        path.lineTo(gridCoord[4], gridCoord[5]);
        path.lineTo(gridCoord[6], gridCoord[7]);
        path.lineTo(gridCoord[8], gridCoord[9]);
        path.lineTo(gridCoord[10], gridCoord[11]);

        // Spokes are added as separate contours, each starting with moveTo at the centre, so they
        // do not join the outline; the background fill uses the path without them.
        if (drawCross) {
            // 中心到各顶点的连线
            path.moveTo(xCenter, yCenter);
            path.lineTo(gridCoord[0], gridCoord[1]);
            path.moveTo(xCenter, yCenter);
            path.lineTo(gridCoord[2], gridCoord[3]);
            path.moveTo(xCenter, yCenter);
            path.lineTo(gridCoord[4], gridCoord[5]);
            path.moveTo(xCenter, yCenter);
            path.lineTo(gridCoord[6], gridCoord[7]);
            path.moveTo(xCenter, yCenter);
            path.lineTo(gridCoord[8], gridCoord[9]);
        }
        path.close();

        return path;
    }


    //*********************************** 添加数据并反画 ***************************************
    /**
     * 添加数据，只接受正好5个顶点，否则清空数据
     *
     * @param points 顶点数据
     */
    public void addData(ArrayList<RadarPoint> points) {
        // The list is cleared under the lock before validation, so a rejected list leaves no data
        // and onDraw then draws only the grid. points must not be null, since isEmpty is called on
        // it.
        synchronized (data) {
            this.data.clear();
            if (points.isEmpty() || points.size() != 5) {
                return;
            }
            this.data.addAll(points);
        }
        // postInvalidate may be called from any thread and schedules onDraw on the UI thread.
        postInvalidate();
    }

    /**
     * 画点
     * @param canvas
     */
    protected void drawScoreArea(Canvas canvas) {

        // Same layout as createGridPath, but each vertex radius is score * radarWidth / 10 in
        // float arithmetic, so a score of 10 reaches the outer outline and 0 sits on the centre;
        // radarWidth 200 and score 7.5 give radius 150. Scores are not clamped, so values outside
        // 0..10 land outside the grid or past the centre.
        float[] coverPointCoord=new float[12];
        coverPointCoord[0] = xCenter ;
        coverPointCoord[1] = yCenter - data.get(0).score * radarWidth / 10;
        coverPointCoord[2] = xCenter - (float) (data.get(1).score * radarWidth / 10 * Math.sin(1.2566370614359172));
        coverPointCoord[3] = yCenter - (float) (data.get(1).score * radarWidth / 10 * Math.cos(1.2566370614359172));
        coverPointCoord[4] = xCenter - (float) (data.get(2).score * radarWidth / 10 * Math.sin(2.5132741228718345));
        coverPointCoord[5] = yCenter - (float) (data.get(2).score * radarWidth / 10 * Math.cos(2.5132741228718345));
        coverPointCoord[6] = xCenter - (float) (data.get(3).score * radarWidth / 10 * Math.sin(3.7699111843077517));
        coverPointCoord[7] = yCenter - (float) (data.get(3).score * radarWidth / 10 * Math.cos(3.7699111843077517));
        coverPointCoord[8] = xCenter - (float) (data.get(4).score * radarWidth / 10 * Math.sin(5.026548245743669));
        coverPointCoord[9] = yCenter - (float) (data.get(4).score * radarWidth / 10 * Math.cos(5.026548245743669));
        coverPointCoord[10] = xCenter;
        coverPointCoord[11] = yCenter - data.get(0).score * radarWidth / 10;


        //填充分数区域，随后描边
        mPaintCoverPoint.setStyle(Paint.Style.FILL);
        mPaintCoverPoint.setAlpha(100);
        Path path = new Path();
        path.moveTo(coverPointCoord[0], coverPointCoord[1]);
        path.lineTo(coverPointCoord[2], coverPointCoord[3]);
        path.lineTo(coverPointCoord[4], coverPointCoord[5]);
        path.lineTo(coverPointCoord[6], coverPointCoord[7]);
        path.lineTo(coverPointCoord[8], coverPointCoord[9]);
        path.lineTo(coverPointCoord[10], coverPointCoord[11]);


        path.close();
        canvas.drawPath(path, mPaintCoverPoint);

        mPaintCoverPoint.setStyle(Paint.Style.STROKE);
        mPaintCoverPoint.setAlpha(255);
        path.reset();
        path.moveTo(coverPointCoord[0], coverPointCoord[1]);
        path.lineTo(coverPointCoord[2], coverPointCoord[3]);
        path.lineTo(coverPointCoord[4], coverPointCoord[5]);
        path.lineTo(coverPointCoord[6], coverPointCoord[7]);
        path.lineTo(coverPointCoord[8], coverPointCoord[9]);
        path.lineTo(coverPointCoord[10], coverPointCoord[11]);

        path.close();
        canvas.drawPath(path, mPaintCoverPoint);

        //美化，画点：实心圆加白色描边
        mPaintCoverPoint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(coverPointCoord[0], coverPointCoord[1], 5, mPaintCoverPoint);
        canvas.drawCircle(coverPointCoord[2], coverPointCoord[3], 5, mPaintCoverPoint);
        canvas.drawCircle(coverPointCoord[4], coverPointCoord[5], 5, mPaintCoverPoint);
        canvas.drawCircle(coverPointCoord[6], coverPointCoord[7], 5, mPaintCoverPoint);
        canvas.drawCircle(coverPointCoord[8], coverPointCoord[9], 5, mPaintCoverPoint);
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setColor(Color.WHITE);
        paint1.setStrokeWidth(2);
        canvas.drawCircle(coverPointCoord[0], coverPointCoord[1], 6, paint1);
        canvas.drawCircle(coverPointCoord[2], coverPointCoord[3], 6, paint1);
        canvas.drawCircle(coverPointCoord[4], coverPointCoord[5], 6, paint1);
        canvas.drawCircle(coverPointCoord[6], coverPointCoord[7], 6, paint1);
        canvas.drawCircle(coverPointCoord[8], coverPointCoord[9], 6, paint1);

    }


    /**
     * 画标题和分数文字
     * @param canvas
     */
    protected void drawLabels(Canvas canvas) {
        float aw;
        float ah;

        // 文字高度，5像素内边距
        Paint.FontMetrics fm = mPaintText.getFontMetrics();
        // Line heights rounded up from font metrics; height separates a name from its score below
        // it, and both heights stack the top label above the chart.
        int height = (int) Math.ceil(fm.descent - fm.ascent);
        Paint.FontMetrics fm2 = mPaintScore.getFontMetrics();
        int heightS = (int) Math.ceil(fm2.descent - fm2.ascent);
        // The top axis stacks name then score above the outer vertex: with radarWidth 200, centre
        // y 450, height 41 and heightS 35, the name baseline is 450-200-41-35+5 = 179 and the
        // score baseline 450-200-35+5 = 220.
        canvas.drawText(data.get(0).name, xCenter , yCenter - radarWidth- height - heightS + TEXT_PADDING, mPaintText);
        canvas.drawText(data.get(0).scoreLabel, xCenter , yCenter - radarWidth - heightS + TEXT_PADDING, mPaintScore);

        // Other axes place the name along the vertex direction at distance name width + radarWidth
        // - TEXT_PADDING, so a longer name sits further out; a name 80 pixels wide with radarWidth
        // 200 lands 275 pixels from the centre. The score goes one name-line height below.
        int length = (int) mPaintText.measureText(data.get(1).name);//获取 名称的长度
        aw = xCenter - (float) ((length + radarWidth - TEXT_PADDING) * Math.sin(1.2566370614359172));
        ah = yCenter - (float) ((length + radarWidth - TEXT_PADDING) * Math.cos(1.2566370614359172));
        canvas.drawText(data.get(1).name, aw, ah, mPaintText);
        //画数字，需要加上字体的高度
        canvas.drawText(data.get(1).scoreLabel, aw, ah + height, mPaintScore);

        length = (int) mPaintText.measureText(data.get(2).name);//获取 名称的长度
        aw = xCenter - (float) ((length + radarWidth - TEXT_PADDING) * Math.sin(2.5132741228718345));
        ah = yCenter - (float) ((length + radarWidth - TEXT_PADDING) * Math.cos(2.5132741228718345));
        canvas.drawText(data.get(2).name, aw, ah, mPaintText);
        //画数字，需要加上字体的高度
        canvas.drawText(data.get(2).scoreLabel, aw, ah + height, mPaintScore);

        length = (int) mPaintText.measureText(data.get(3).name);//获取 名称的长度
        aw = xCenter - (float) ((length + radarWidth - TEXT_PADDING) * Math.sin(3.7699111843077517));
        ah = yCenter - (float) ((length + radarWidth - TEXT_PADDING) * Math.cos(3.7699111843077517));
        canvas.drawText(data.get(3).name, aw, ah, mPaintText);
        //画数字，需要加上字体的高度
        canvas.drawText(data.get(3).scoreLabel, aw, ah + height, mPaintScore);

        length = (int) mPaintText.measureText(data.get(4).name);//获取 名称的长度
        aw = xCenter - (float) ((length + radarWidth - TEXT_PADDING) * Math.sin(5.026548245743669));
        ah = yCenter - (float) ((length + radarWidth - TEXT_PADDING) * Math.cos(5.026548245743669));
        canvas.drawText(data.get(4).name, aw, ah, mPaintText);
        //画数字，需要加上字体的高度
        canvas.drawText(data.get(4).scoreLabel, aw, ah + height, mPaintScore);

    }

    //3. 绘制部分
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 规定雷达图的边长占整个控件宽高短边的
        // 2/3 求出雷达图的半径, 初始化xCenter, yCenter
        radarWidth = Math.min(getWidth(), getHeight()) * 2 / 3 / 2;
        xCenter = getWidth() / 2;
        yCenter = getHeight() / 2;

        // 画背景
        canvas.drawPath(createGridPath(radarWidth, false), mPaintBg);
        // Spokes are stroked at width 1 and the outlines that follow at width 2.
        mPaintLine.setStrokeWidth(1);
        // 画线
        canvas.drawPath(createGridPath(radarWidth, true), mPaintLine);
        mPaintLine.setStrokeWidth(2);
        canvas.drawPath(createGridPath(radarWidth, false), mPaintLine);
        // Inner rings at 4/5 down to 1/5 of the radius, integer-divided: radius 200 gives 160,
        // 120, 80 and 40.
        canvas.drawPath(createGridPath(4 * radarWidth / 5, false), mPaintLine);
        canvas.drawPath(createGridPath(3 * radarWidth / 5, false), mPaintLine);
        canvas.drawPath(createGridPath(2 * radarWidth / 5, false), mPaintLine);
        canvas.drawPath(createGridPath(1 * radarWidth / 5, false), mPaintLine);

        // The score area and labels are drawn only with exactly five points, and under the lock,
        // so addData cannot clear the list while the helpers read indexes 0 to 4.
        synchronized (data) {
            if (data.size() != 5) {
                return;
            }
            drawScoreArea(canvas);
            drawLabels(canvas);
        }
    }

    // 设置分数区域颜色
    public void setCoverPointColor(int color) {
        // Each setter changes a paint and requests a redraw; text size changes also move labels,
        // because drawLabels measures names and font heights on every draw.
        mPaintCoverPoint.setColor(color);
        postInvalidate();
    }

    // 设置text颜色
    public void setNameTextColor(int color) {
        mPaintText.setColor(color);
        postInvalidate();
    }

    // 设置text size
    public void setNameTextSize(int size) {
        mPaintText.setTextSize(size);
        postInvalidate();
    }

    // 设置text颜色
    public void setScoreTextColor(int color) {
        mPaintScore.setColor(color);
        postInvalidate();
    }

    // 设置text size
    public void setScoreTextSize(int size) {
        mPaintScore.setTextSize(size);
        postInvalidate();
    }

    /**
     * 顶点对象
     */
    public static class RadarPoint {
        //顶点名称
        public String name;
        //顶点分数文字
        public String scoreLabel;
        //顶点分数 0-10
        public float score;

        public RadarPoint(String name, String scoreLabel, float score) {
            this.name = name;
            this.scoreLabel = scoreLabel;
            this.score = score;
        }


    }
}
