/*
 * Shows a sliding window of widthCap status slots as a thick colored band on a SurfaceView, each
 * slot holding a label string and a color. The constructor fills every slot with
 * GraphLineType.NULL's label and gray. addValues drops the oldest slot, appends a new one and
 * redraws through updateView, which locks the canvas and calls onDraw. onDraw draws one 12 px
 * segment per slot along y = 4 and writes a label wherever a slot's value differs from the one
 * before it.
 */
package jp.nortara.lib.android.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import jp.nortara.lib.android.common.LogCatDebug;

/**
 * <h2>状態の変化を表すビュークラス</h2>
 * 状態を表す文字列と色の推移を帯状に表示するクラスです。<br>
 *
 *
 */
public class StatusView extends SurfaceView implements SurfaceHolder.Callback {

	private float widthCap;
	
	/**
	 * colorList and valueList always keep the same length with the oldest slot at index 0; colors
	 * are stored boxed as Integer.
	 */
	private List colorList;
	private List valueList;
	
	private List pathBuffer;	 
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param widthCap
	 */
	public StatusView(Context context, float widthCap) {

		super(context);

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        this.widthCap = widthCap;
        
        // リストを作成
        this.colorList = new ArrayList();
        this.valueList = new ArrayList();
        this.pathBuffer = new ArrayList();

        // リストを初期値で埋める
    	for (int i=0; i<this.widthCap; i++) {
    		this.colorList.add(GraphLineType.NULL.getColor());
    		this.valueList.add(GraphLineType.NULL.toString());
        }

        this.updateView();

	}


	/**
	 * <h4>最新データ保持処理</h4>
	 */
	public void addValues(String value, int color) {

		// 既存の値を削除し、最新の値を追加
		this.valueList.remove(0);
		// value must be non-null, since onDraw calls equals on it; a null makes later draws throw,
		// and each failure is only logged.
		this.valueList.add(value);
		this.colorList.remove(0);
		this.colorList.add(color);
		this.updateView();

	}


	/**
	 * <h4>画面描画処理</h4>
	 */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 背景を黒塗り
    	canvas.drawColor(Color.BLACK);
    	
        // オンボードコンポーネントの高さと幅を取得
    	final int width = this.getWidth();
    	final int height = this.getHeight();

    	// 折れ線X軸単位の作成
    	final float xUnit = width / this.widthCap;

    	// 前回の値
    	String previousValue = GraphLineType.NULL.toString();
 
    	// 折れ線に色を塗るテンプレート
        Paint paint = new Paint();
        paint.setColor(GraphLineType.NULL.getColor());
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setAntiAlias(true);

        // previousValue starts as the NULL label, so the initial filler draws no text, and slot 0
        // gets a label only when it holds some other value.
        for (int i=0; i<this.widthCap; i++) {
        	String value = (String) this.valueList.get(i);
        	int color = (Integer) this.colorList.get(i);
        	// The paint changes only where the value changes, so a run of equal values is drawn in
        	// its first slot's color: values A, A with colors red, blue give two red segments.
        	if (!value.equals(previousValue)) {
                // 折れ線に色を塗るテンプレート
                paint = new Paint();
                paint.setColor(color);
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(12);
                paint.setAntiAlias(true);
	        	// 値が変わった位置に文字列を描画
		    	Paint textPaint = new Paint();
		    	textPaint.setColor(color);
		    	textPaint.setAntiAlias(true);
		    	textPaint.setTextSize(24);
		    	// The label starts at the run's left edge, in 24 px text on baseline 38, below the
		    	// band.
		    	canvas.drawText(value,  xUnit * i,  38, textPaint);
        	}
	        // 描画用のパスを作成
	    	final Path notchPath = new Path();
	        notchPath.moveTo(xUnit * i,  4);
	        notchPath.lineTo(xUnit * (i + 1),  4);
	    	// 画面に書き込み
	    	canvas.drawPath(notchPath, paint);
	        previousValue = value;
        }

    }


    /**
     * <h4>描画領域変更通知</h4>
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    	// 折れ線X軸単位の作成
    	final float xUnit = width / this.widthCap;

    	// Rebuilds one segment path per slot for the new width.
    	this.pathBuffer.clear();
        for (int i=0; i<this.widthCap; i++) {
	        // 描画用のパスを作成
	    	final Path notchPath = new Path();
	        notchPath.moveTo(xUnit * i,  4);
	        notchPath.lineTo(xUnit * (i + 1),  4);
            this.pathBuffer.add(notchPath);
        }
    }

    /**
     * <h4>描画領域作成通知</h4>
     */
    public void surfaceCreated(SurfaceHolder holder) {
    	
    }

    /**
     * <h4>描画領域破棄通知</h4>
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	
    }

    /**
     * <h4>画面更新処理</h4>
     * <p>保持したデータを画面に反映させます。</p>
     */
    public void updateView() {
        // Follows the same lock, draw and post sequence as GraphView; exceptions are handed to
        // LogCatDebug.w.
        try {
            SurfaceHolder holder = getHolder();
            Canvas c = holder.lockCanvas();
            onDraw(c);
            holder.unlockCanvasAndPost(c);
        } catch(Exception e){
            LogCatDebug.w(e);
        }
    }
	
}
