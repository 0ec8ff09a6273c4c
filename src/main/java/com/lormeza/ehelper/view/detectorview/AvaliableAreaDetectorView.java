/*
 * Lets the user adjust a four-sided crop area drawn over the displayed image. setPoints builds
 * eight handles: four corners plus the midpoint of each edge. On the first draw after points or a
 * bitmap are set, onDraw copies them into view coordinates and builds a hit region. Touch events
 * then move a corner, an edge or the whole shape, and the midpoints are rebuilt after each edge or
 * corner drag. While a corner is dragged, a magnifier shows the area around it. getPoints maps the
 * corners back into the coordinates setPoints received and clamps them to reqWidth by reqHeight.
 */
package com.lormeza.ehelper.view.detectorview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * Assumes corners are given in the order top-left, top-right, bottom-right, bottom-left, because
 * the shadow, the edge drags and isMovementOk all rely on that order.
 */
@SuppressLint("NewApi")
public class AvaliableAreaDetectorView extends ImageView implements View.OnTouchListener{
    private static final String TAG = AvaliableAreaDetectorView.class.getName();
    private static final int pathFillAndStrokeColor = Color.BLACK;
    private static final int pathStrokeColor = 0xFF008FFF;
    private static final int circleFillColor = 0x66008FFF;
    private static final int circleStrokeColor = 0xFF008FFF;
    private static final int alpha=90;
    private static final int crossAlpha=60;
    private Bitmap bitmap ;
    private Path path ;
    private Paint circleFillPaint ;
    private Paint circleStrokePaint ;
    private Paint pathFillAndStrokePaint ;
    private Paint pathStrokePaint ;
    private Paint zoomOuterPaint;
    private Paint zoomInnerPaint;
    private Paint textPaint;
    /**
     * These three sizes, like radius, crossRadius and detector_radius, are dp values that the
     * constructor multiplies by density.
     */
    private int zoomOuterAreaRadius=50;
    private int zoomAreaPadding=2;
    private int zoomIconHeight=18;
    /**
     * Magnification factor of the inner zoom area.
     */
    private float scale=5f;//放大倍数
    private Rect outerClipRect=new Rect();
    private Rect innerClipRect=new Rect();
    /**
     * Screen point where the handle being dragged appears in the magnifier; onDraw sets it to the
     * centre of innerClipRect.
     */
    private float[] center=new float[2];

    /**
     * Sixteen floats holding eight x,y handles in setPoints' input coordinates; corners sit at
     * indices 0, 4, 8 and 12, and edge midpoints at 2, 6, 10 and 14.
     */
    private float[] points;
    /**
     * Same layout as points but in view pixels, and this is the array that touch handling edits;
     * null means the mapping has to be redone on the next draw.
     */
    private float[] clonePoints;//原始点的复制
    private int radius = 8;
    private int baseRadius = 8;
    private int crossRadius=4;
    private int baseCrossRadius=4;
    /**
     * Half-width of the square hit box around each handle, larger than the drawn radius so handles
     * are easier to grab.
     */
    private int detector_radius=25;
    private boolean showZoomArea;
    /**
     * -1 when nothing is held, 0 to 7 for a handle index, or MOVEREGION while the whole shape is
     * dragged.
     */
    private int currentItem=-1;
    /**
     * Scales setPoints coordinates by sampleWidth/reqWidth and sampleHeight/reqHeight before
     * imageMatrix places them on screen.
     */
    private Matrix scaleMatrix;
    private Matrix imageMatrix;
    private int sampleWidth;
    private int sampleHeight;
    private int reqWidth;
    private int reqHeight;
    /**
     * View width and height as captured at the first mapping; they serve as the right and bottom
     * limits for drawing and dragging.
     */
    private float xoffset;
    private float yoffset;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Field initialisers run after super(), so getResources() is available here and density is set
     * before the constructor body uses it.
     */
    private float  density = getResources().getDisplayMetrics().density;
    /**
     * Area inside the quad, used to tell whether a touch that misses every handle lands inside the
     * shape.
     */
    private Region  region;
    /**
     * Created once at the first canvas size and used as the bounds when the quad path becomes a
     * region.
     */
    private Region clonePointClipRegion;
    private Path clonePointPath;
    private float lastX;
    private float lastY;
    /**
     * Chosen outside 0 to 7 so a whole-shape drag cannot be mistaken for a handle index.
     */
    private static final int MOVEREGION=999;
    private IAvaliableAreaDetectorListener listener;

    public AvaliableAreaDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: at density 3 the 8 dp radius becomes 24 px, and baseRadius keeps that value so
        // setScaleY can rescale it later.
        this.radius =(int) (this.radius*density);
        this.baseRadius =this.radius;
        this.crossRadius =(int) (this.crossRadius*density);
        this.baseCrossRadius =this.crossRadius;
        this.detector_radius =(int) (this.detector_radius*density);
        this.zoomOuterAreaRadius =(int) (this.zoomOuterAreaRadius*density);
        this.zoomAreaPadding =(int) (this.zoomAreaPadding*density);
        this.zoomIconHeight=(int)(this.zoomIconHeight*density);
        circleFillPaint = new Paint();
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setColor(circleFillColor);
        circleFillPaint.setAlpha(crossAlpha);

        circleStrokePaint = new Paint();
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setColor(circleStrokeColor);
        circleStrokePaint.setAntiAlias(true);

        pathFillAndStrokePaint = new Paint();
        pathFillAndStrokePaint.setStyle(Paint.Style.FILL);
        pathFillAndStrokePaint.setColor(pathFillAndStrokeColor);
        pathFillAndStrokePaint.setAlpha(alpha);
        pathFillAndStrokePaint.setAntiAlias(true);

        pathStrokePaint = new Paint();
        pathStrokePaint.setStyle(Paint.Style.STROKE);
        pathStrokePaint.setColor(pathStrokeColor);
        pathStrokePaint.setAntiAlias(true);
        pathStrokePaint.setStrokeWidth(1);

        zoomOuterPaint=new Paint();
        zoomOuterPaint.setStyle(Paint.Style.FILL);
        zoomOuterPaint.setAlpha(alpha);
        zoomOuterPaint.setColor(0x99000000);
        zoomOuterPaint.setAntiAlias(true);

        zoomInnerPaint=new Paint();
        zoomInnerPaint.setColor(Color.BLACK);

        textPaint = new Paint();
        textPaint.setColor(0xFFBFBFBF);
        textPaint.setTypeface(TypefacesUtil.get(getContext()));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(zoomIconHeight);
        textPaint.setAntiAlias(true);

        path = new Path();
        // The view handles its own touches, so onTouch drives every drag.
        setOnTouchListener(this);
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        super.setImageBitmap(bmp);
        // Clearing clonePoints makes the next onDraw map the points again against the matrix for
        // the new image.
        this.bitmap=bmp;
        clonePoints=null;
    }

    /**
     * Darkens the area outside the quad with four pieces, each joining one side of the view to the
     * matching side of the quad. For example, the first piece runs from the view's top-left and
     * top-right corners to corners 1 and 0. The quad outline is then drawn over them.
     */
    private void drawShadow(Canvas canvas) {
        float x=xoffset;
        float y=yoffset;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(x, 0);
        path.lineTo(clonePoints[4], clonePoints[5]);
        path.lineTo(clonePoints[0], clonePoints[1]);
        path.close();
        canvas.drawPath(path, pathFillAndStrokePaint);

        path.reset();
        path.moveTo(x, 0);
        path.lineTo(x, y);
        path.lineTo(clonePoints[8], clonePoints[9]);
        path.lineTo(clonePoints[4], clonePoints[5]);
        path.close();
        canvas.drawPath(path, pathFillAndStrokePaint);

        path.reset();
        path.moveTo(x, y);
        path.lineTo(0, y);
        path.lineTo(clonePoints[12], clonePoints[13]);
        path.lineTo(clonePoints[8], clonePoints[9]);
        path.close();
        canvas.drawPath(path, pathFillAndStrokePaint);

        path.reset();
        path.moveTo(0, y);
        path.lineTo(0, 0);
        path.lineTo(clonePoints[0], clonePoints[1]);
        path.lineTo(clonePoints[12], clonePoints[13]);
        path.close();
        canvas.drawPath(path, pathFillAndStrokePaint);

        // The outline uses circleStrokePaint, so it has the same colour as the handle rings.
        path.reset();
        path.moveTo(clonePoints[0], clonePoints[1]);
        path.lineTo(clonePoints[4], clonePoints[5]);
        path.lineTo(clonePoints[8], clonePoints[9]);
        path.lineTo(clonePoints[12], clonePoints[13]);
        path.close();
        canvas.drawPath(path, circleStrokePaint);
    }

    /**
     * Draws a filled circle and a ring at all eight handles; only the corners (even i) also get a
     * cross.
     */
    private void drawCircleAndCrossLine(Canvas canvas) {
        int outerCounter=points.length/2;//计算出num个圆
        for(int i=0;i<outerCounter;i++){
            canvas.drawCircle(clonePoints[i*2],clonePoints[i*2+1],radius, circleFillPaint);
            canvas.drawCircle(clonePoints[i*2],clonePoints[i*2+1],radius, circleStrokePaint);
            if(i%2==0){
                canvas.drawLine(clonePoints[i*2]-crossRadius, clonePoints[i*2+1],  clonePoints[i*2]+crossRadius, clonePoints[i*2+1], circleStrokePaint);
                canvas.drawLine(clonePoints[i*2], clonePoints[i*2+1]-crossRadius,  clonePoints[i*2], clonePoints[i*2+1]+crossRadius, circleStrokePaint);
            }

        }
    }

    /**
     * Draws only the corner crosses, for the magnified view, where full circles would cover the
     * detail.
     */
    private void drawCrossLine(Canvas canvas) {
        int outerCounter=points.length/2;//计算出num个圆
        for(int i=0;i<outerCounter;i++){
            if(i%2==0){
                canvas.drawLine(clonePoints[i*2]-crossRadius, clonePoints[i*2+1],  clonePoints[i*2]+crossRadius, clonePoints[i*2+1], circleStrokePaint);
                canvas.drawLine(clonePoints[i*2], clonePoints[i*2+1]-crossRadius,  clonePoints[i*2], clonePoints[i*2+1]+crossRadius, circleStrokePaint);
            }
        }
    }

    /**
     * Rotating by the negative of the view rotation keeps the magnifier frame upright on screen
     * while the view is rotated; the glyph is drawn inside the padding at its top-left.
     */
    private void drawOuterZoomArea(Canvas canvas){
        canvas.save();
        float degrees=-this.getRotation();
        canvas.rotate(degrees, this.getWidth()/2, this.getHeight()/2);
        canvas.clipRect(outerClipRect);
        canvas.drawRect(outerClipRect, zoomOuterPaint);
        canvas.drawText("\ue609",outerClipRect.left+zoomAreaPadding, outerClipRect.top+zoomAreaPadding+zoomIconHeight, textPaint);
        canvas.restore();
    }

    /**
     * Draws the magnified image with the crop overlay around the held handle, clipped to the inner
     * square.
     */
    private void drawInnerZoomArea(Canvas canvas){
        float degrees=-this.getRotation();
        canvas.save();
        canvas.rotate(degrees, this.getWidth()/2, this.getHeight()/2);
        canvas.clipRect(innerClipRect);
        canvas.drawRect(innerClipRect, zoomInnerPaint);
        // The rotation is undone after clipping so that the clip stays upright while the image and
        // points are drawn in the view's own frame.
        canvas.rotate(-degrees, this.getWidth()/2, this.getHeight()/2);
        canvas.scale(scale, scale);
        // Places the held point at center after scaling: with scale 5, point x 300 and center x
        // 540, the translate is -300+108, and 5*(300-300+108) gives 540.
        canvas.translate(-clonePoints[currentItem*2]+center[0]/scale, -clonePoints[currentItem*2+1]+center[1]/scale);
        canvas.drawBitmap(bitmap, imageMatrix, zoomInnerPaint);
        this.drawShadow(canvas);
        this.drawCrossLine(canvas);
        canvas.restore();
    }
    /**
     * Dividing by scaleY keeps handles the same size on screen; for example, baseRadius 24 at
     * scaleY 2 gives radius 12.
     */
    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        this.radius=(int) (baseRadius/scaleY);
        this.crossRadius=(int) (baseCrossRadius/scaleY);
        this.invalidate();
    }
    /**
     * Skips all drawing until setPoints has been called. The mapping block runs only while
     * clonePoints is empty, so the handles keep their edited positions across redraws.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points!=null) {
            if ((clonePoints == null || clonePoints.length == 0)) {//加载点信息

                clonePoints = points.clone();
                // Example: points given for a 4000-wide image shown from a 1000-wide sample give
                // xrate 0.25.
                float xrate= (float) (sampleWidth*1.0/reqWidth);
                float yrate=(float) (sampleHeight*1.0/reqHeight);

                this.scaleMatrix=new Matrix();
                scaleMatrix.setScale(xrate, yrate);
                this.imageMatrix=this.getImageMatrix();
                //缩放值为0时无法映射点，重置为1
                float [] values=new float[9];
                imageMatrix.getValues(values);
                // With a zero scale every point would map onto one spot, so the scale is forced to
                // 1.
                if(values[Matrix.MSCALE_X]==0){
                    values[Matrix.MSCALE_X]=1;
                    values[Matrix.MSCALE_Y]=1;
                    imageMatrix.setValues(values);
                }
                this.xoffset=this.getWidth();
                this.yoffset=this.getHeight();
                this.canvasWidth=canvas.getWidth();
                this.canvasHeight=canvas.getHeight();
                // The order matters: first into bitmap pixels through scaleMatrix, then onto the
                // view through imageMatrix; getPoints undoes these in reverse.
                this.scaleMatrix.mapPoints(clonePoints);
                this.imageMatrix.mapPoints(clonePoints);

                // Example at density 2 on a 1080x1920 canvas: the outer square spans 440 to 640 by
                // 860 to 1060, the inner top is 860+4+36+4=904, and the zoom centre becomes (540,
                // 980).
                center[0]=canvasWidth/2;//计算缩放中心
                center[1]=canvasHeight/2;
                this.outerClipRect.left= (int) (center[0]-this.zoomOuterAreaRadius);
                this.outerClipRect.top= (int) (center[1]-this.zoomOuterAreaRadius);
                this.outerClipRect.right= (int) (center[0]+this.zoomOuterAreaRadius);
                this.outerClipRect.bottom= (int) (center[1]+this.zoomOuterAreaRadius);

                this.innerClipRect.left=this.outerClipRect.left+this.zoomAreaPadding;
                this.innerClipRect.right=this.outerClipRect.right-this.zoomAreaPadding;
                this.innerClipRect.bottom=this.outerClipRect.bottom-this.zoomAreaPadding;
                // The inner square starts below the glyph row, so the glyph stays visible above
                // the magnified image.
                this.innerClipRect.top=this.outerClipRect.top+this.zoomAreaPadding+this.zoomIconHeight+this.zoomAreaPadding;
                center[0]=(this.innerClipRect.left+this.innerClipRect.right)/2;//计算缩放中心
                center[1]=(this.innerClipRect.top+this.innerClipRect.bottom)/2;

                // The region objects are created once, so later remaps reuse the first canvas
                // bounds.
                if(region==null){
                    region=new Region();
                    clonePointPath=new Path();
                    clonePointClipRegion=new Region(0, 0, this.canvasWidth,this.canvasHeight);
                }
                clonePointPath.reset();
                clonePointPath.moveTo(clonePoints[0], clonePoints[1]);
                clonePointPath.lineTo(clonePoints[4], clonePoints[5]);
                clonePointPath.lineTo(clonePoints[8], clonePoints[9]);
                clonePointPath.lineTo(clonePoints[12], clonePoints[13]);
                clonePointPath.close();
                // The region is built from the corners only, clipped to the canvas.
                region.setPath(clonePointPath, clonePointClipRegion);
            }
            this.drawShadow(canvas);
            this.drawCircleAndCrossLine(canvas);

            if(this.showZoomArea){
                this.drawOuterZoomArea(canvas);
                this.drawInnerZoomArea(canvas);
            }
        }
    }

    //为点集设置四个角点，奇数序号的点自动设为相邻两个角点的中点
    public void setPoints(float[] points){
        // Only the first eight input values are read, as four corners in order. Each corner goes
        // to a slot of four, and the two slots after it receive the midpoint of the edge to the
        // next corner.
        this.points=new float[16];
        for(int i=0;i<4;i++){
            this.points[i*4]=points[i*2];
            this.points[i*4+1]=points[i*2+1];
        }

        for(int i=0;i<4;i++){
            // (i+1)*4%16 wraps the last edge back to corner 0; for example, corners (0,0) and
            // (100,0) give the midpoint (50,0).
            this.points[i*4+2]=(this.points[i*4]+this.points[(i+1)*4%16])/2.0f;
            this.points[i*4+3]=(this.points[i*4+1]+this.points[(i+1)*4%16+1])/2.0f;
        }
        this.invalidate();
    }

    /**
     * Returns null until the first draw has mapped the points. Otherwise it returns the four
     * corners, mapped back through the inverse of imageMatrix and then of scaleMatrix.
     */
    public float[] getPoints() {
        if(clonePoints==null){
            return null;
        }
        float[] newPoint=new float[]{
                clonePoints[0],clonePoints[1],
                clonePoints[4],clonePoints[5],
                clonePoints[8],clonePoints[9],
                clonePoints[12],clonePoints[13]
        };
        Matrix tmatrix=new Matrix();
        imageMatrix.invert(tmatrix);
        tmatrix.mapPoints(newPoint);

        Matrix tScaleMatrix=new Matrix();
        this.scaleMatrix.invert(tScaleMatrix);
        tScaleMatrix.mapPoints(newPoint);

        // Clamping keeps the corners within 0..reqWidth and 0..reqHeight; for example, -3 becomes
        // 0 and reqWidth+5 becomes reqWidth.
        for(int i=0;i<4;i++){
            if(newPoint[i*2]<0){
                newPoint[i*2]=0;
            }
            else if(newPoint[i*2]>this.reqWidth){
                newPoint[i*2]=this.reqWidth;
            }
            if(newPoint[i*2+1]<0){
                newPoint[i*2+1]=0;
            }
            else if(newPoint[i*2+1]>this.reqHeight){
                newPoint[i*2+1]=this.reqHeight;
            }
        }

        return newPoint;
    }

    /**
     * Always returns true, so the view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x=event.getX();//view 上的x
        float y=event.getY();//view上的y
        // The region and path are only built in onDraw with points; a touch before that is ignored.
        if(region==null){
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //点击第num个边缘绘制点
                currentItem=this.hitTesting( x,y);
                // Handles win over the region, so a tap near a corner grabs it rather than moving
                // the quad.
                if(currentItem==-1 && region.contains((int)x, (int)y)){
                    // Only a touch that misses every handle but falls inside the quad starts a
                    // whole-shape drag; a touch outside both holds nothing.
                    currentItem=MOVEREGION;
                }
                // touchstart fires only when a handle or the shape was grabbed.
                if(currentItem!=-1 && listener!=null){
                   listener.touchstart();
                }
                this.lastX=x;
                this.lastY=y;
                Log.d(TAG, " click on point: "+currentItem);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves whose touch point lies outside the view's captured width and height are
                // ignored.
                if(currentItem!=-1 && x>0 && y>0 && x<this.xoffset && y<this.yoffset){
                    this.handlerMove(currentItem, x, y);
                    invalidate();
                }
                // The last position is updated even when a move is ignored, so the next delta is
                // measured from the latest event and motion outside the view is not replayed.
                this.lastX=x;
                this.lastY=y;
                break;
            case MotionEvent.ACTION_UP:
            // Any action other than down or move, such as a cancel, ends the drag the same way an
            // up does.
            default:
                if(currentItem!=-1){
                    currentItem=-1;
                    if(this.listener!=null){
                        listener.touchend();
                    }
                    this.showZoomArea=false;
                    this.invalidate();
                }
                // The hit region is rebuilt here because drags change clonePoints but not the
                // region, and onDraw rebuilds it only when it remaps.
                clonePointPath.reset();
                clonePointPath.moveTo(clonePoints[0], clonePoints[1]);
                clonePointPath.lineTo(clonePoints[4], clonePoints[5]);
                clonePointPath.lineTo(clonePoints[8], clonePoints[9]);
                clonePointPath.lineTo(clonePoints[12], clonePoints[13]);
                clonePointPath.close();
                region.setPath(clonePointPath, clonePointClipRegion);
                break;
        }
        return true;
    }

    /**
     * Rebuilds the four edge midpoints from the current corners, wrapping the last edge back to
     * corner 0.
     */
    public void recalculateCenterClonePoint() {
        for(int i=0;i<4;i++){
            this.clonePoints[i*4+2]=(this.clonePoints[i*4]+this.clonePoints[(i+1)*4%16])/2.0f;
            this.clonePoints[i*4+3]=(this.clonePoints[i*4+1]+this.clonePoints[(i+1)*4%16+1])/2.0f;
        }
    }

    /**
     * Applies one move step to the held handle i, using the change from lastX/lastY.
     */
    private void handlerMove(int i,float x,float y){
        float deltax;
        float deltay;
        switch (i) {
            case 0:
            case 2:
            case 4:
            case 6:
                //角落的锚点的移动相对较简单些
                this.showZoomArea=true;
                // A corner moves freely in both axes; only the touch bounds in onTouch limit it.
                deltax=x-lastX;
                deltay=y-lastY;
                this.clonePoints[i*2]+=deltax;
                this.clonePoints[i*2+1]+=deltay;
                this.recalculateCenterClonePoint();
                break;
            // Handles 1 and 5 are the top and bottom midpoints, so the y of both neighbouring
            // corners shifts by the same amount.
            case 1://1,5 行
            case 5:
                deltay=y-lastY;
                this.clonePoints[i*2+1]+=deltay;
                // For i=1 the neighbours' y values are at 1 and 5; for i=5 they are at 9 and 13.
                this.clonePoints[(i-1)*2%16+1]+=deltay;
                this.clonePoints[(i+1)*2%16+1]+=deltay;
                //防止移动出view的问题
                if(i==1){
                    // Only the corners are clamped; the midpoint itself is recomputed from them
                    // right after.
                    if(this.clonePoints[(i-1)*2%16+1]<0){
                        this.clonePoints[(i-1)*2%16+1]=0;
                    }
                    if(this.clonePoints[(i+1)*2%16+1]<0){
                        this.clonePoints[(i+1)*2%16+1]=0;
                    }
                }
                else {
                    if(this.clonePoints[(i-1)*2%16+1]>yoffset){
                        this.clonePoints[(i-1)*2%16+1]=yoffset;
                    }
                    if(this.clonePoints[(i+1)*2%16+1]>yoffset){
                        this.clonePoints[(i+1)*2%16+1]=yoffset;
                    }
                }
                this.recalculateCenterClonePoint();
                break;
            // Handles 3 and 7 are the right and left midpoints, so the x of both neighbouring
            // corners shifts.
            case 3://3,7列
            case 7:
                deltax=x-lastX;
                this.clonePoints[i*2]+=deltax;
                this.clonePoints[(i-1)*2%16]+=deltax;
                this.clonePoints[(i+1)*2%16]+=deltax;
                //防止移动出view的问题
                if(i==3){
                    if(this.clonePoints[(i-1)*2%16]>xoffset){
                        this.clonePoints[(i-1)*2%16]=xoffset;
                    }
                    if(this.clonePoints[(i+1)*2%16]>xoffset){
                        this.clonePoints[(i+1)*2%16]=xoffset;
                    }
                }
                else{
                    // For i=7 the neighbours are corner 6 (index 12) and, through (8*2)%16=0,
                    // corner 0.
                    if(this.clonePoints[(i-1)*2%16]<0){
                        this.clonePoints[(i-1)*2%16]=0;
                    }
                    if(this.clonePoints[(i+1)*2%16]<0){
                        this.clonePoints[(i+1)*2%16]=0;
                    }
                }
                this.recalculateCenterClonePoint();
                break;
            // Whole-shape drags hide the magnifier and move all eight handles together.
            case MOVEREGION:
                deltax=x-lastX;
                deltay=y-lastY;
                this.showZoomArea=false;
                // A step that would push any corner past its border is dropped entirely rather
                // than clamped.
                if(this.isMovementOk(deltax, deltay)){
                    for(int t=0;t<8;t++){
                        this.clonePoints[t*2]+=deltax;
                        this.clonePoints[t*2+1]+=deltay;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks each corner only against the two view borders next to it in corner order; for
     * example, corner 1 must keep x below the view width and y above 0.
     */
    private boolean isMovementOk(float deltax, float deltay) {
        if ((clonePoints[0]+deltax)>0 && (clonePoints[1]+deltay)>0 &&
                clonePoints[4]+deltax <this.xoffset && (clonePoints[5]+deltay)>0 &&
                (clonePoints[8]+deltax)<this.xoffset && (clonePoints[9]+deltay)<this.yoffset &&
                (clonePoints[12]+deltax)>0 && (clonePoints[13]+deltay)<this.yoffset) {
            return true;
        }
        else{
            return false;
        }
    }
    //返回是否点中点集，点中的话，返回点的序号0开始，否则返回-1
    private int hitTesting(float x,float y){
        // A touch before the first draw hits nothing.
        if(points==null || clonePoints==null){
            return -1;
        }
        int outerCounter=points.length/2;//计算出num个圆
        // Handles are tested in index order, so where hit boxes overlap the lower index wins.
        for(int i=0;i<outerCounter;i++){
            if(intersect(clonePoints[i*2],clonePoints[i*2+1],detector_radius, x, y)){
                return i;
            }
        }
        return -1;
    }

    /**
     * The test uses a square of half-width radius, not a circle.
     */
    private boolean intersect(float centerX, float centerY, int radius,float x, float y) {
        return x >= centerX - radius && x <= centerX + radius && y >= centerY - radius && y <= centerY + radius;
    }

    /**
     * The sample and req sizes must be set before the first draw; a zero req size gives an
     * infinite rate in onDraw.
     */
    public void setSampleWidth(final int sampleWidth) {
        this.sampleWidth = sampleWidth;
    }
    public void setSampleHeight(final int sampleHeight) {
        this.sampleHeight = sampleHeight;
    }
    public void setReqWidth(final int reqWidth) {
        this.reqWidth = reqWidth;
    }
    public void setReqHeight(final int reqHeight) {
        this.reqHeight = reqHeight;
    }

    public void  setAvaliableAreaDetectorListener(IAvaliableAreaDetectorListener listener){
        this.listener=listener;
    }

    /**
     * Returns 0 when either size is not positive. Otherwise the padding is radius times
     * reqWidth/pmWidth, with that ratio raised to at least 1.
     */
    public int getOutSidePadding(int reqWidth,int reqHeight) {
        int padding=0;
        if(reqWidth>0 && reqHeight>0){
            int pmWidth=DeviceSizeUtil.getInstance().getWidthByScale(Scale.HSPMW);
            float xrate =  (float) (reqWidth*1.0/pmWidth);
            if (xrate <= 1) {
                xrate = 1;
            }
            padding=(int)(this.radius*xrate);
            // Example: with radius 16 and a ratio of 2 the padding is 32, but a reqHeight of 100
            // is at most 128, so 0 is returned.
            if(reqWidth<=padding*4 || reqHeight<=padding*4){
                padding=0;
            }

        }

        return padding;
    }
}
