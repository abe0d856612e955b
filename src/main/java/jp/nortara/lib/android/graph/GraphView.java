/*
 * Draws several values as step-shaped line charts on a SurfaceView, one line per entry of the
 * colors array, over a sliding window of widthCap samples. Each line keeps a list of Float
 * samples; addValues drops the oldest of each and appends the newest, then updateView locks the
 * surface canvas and calls onDraw directly. Grid lines appear only after surfaceChanged has built
 * the white paint and the grid paths for the current size, which onDraw replays under the plotted
 * lines. Until then the grid list is empty, so the still-null grid paint is never passed to
 * drawPath.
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
import java.util.Iterator;
import java.util.List;

import jp.nortara.lib.android.common.LogCatDebug;

/**
 * <h2>値の変化を表すグラフクラス</h2>
 * 複数の値の変化を折れ線グラフで表すためのクラスです。<br>
 *
 *
 */
public class GraphView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Samples kept per line; the view width is also divided by it to get the xUnit step.
	 */
	private float widthCap;
	private float heightMin;
	private float heightMax;
	private float widthBasisLineSpan;
	private float heightBasisLineSpan;

	/**
	 * One color per line; its length fixes lineNum and the count addValues expects.
	 */
	private int[] colors;
	
	private Paint basisLinePaintBuffer;	 
	/**
	 * Grid paths built by surfaceChanged and drawn first by onDraw.
	 */
	private List basisLinePathBuffer;	

	/**
	 * A list of lists, one per line, each holding Float samples with the oldest at index 0.
	 */
	private List lines;
	private int lineNum;

	/**
	 * コンストラクタ
	 * @param context
	 * @param colors
	 * @param widthCap
	 * @param heightMin
	 * @param heightMax
	 * @param widthBasisLineSpan
	 * @param heightBasisLineSpan
	 */
	public GraphView(Context context, int[] colors,
			float widthCap, float heightMin, float heightMax,
			float widthBasisLineSpan, float heightBasisLineSpan) {

		super(context);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        this.lineNum = colors.length;
        this.widthCap = widthCap;
        this.heightMin = heightMin;
        this.heightMax = heightMax;

        this.widthBasisLineSpan = widthBasisLineSpan;
        this.heightBasisLineSpan = heightBasisLineSpan;
        
        this.colors = colors;
        
        // 利用するラインの数だけリストを作成
        this.lines = new ArrayList();

        this.basisLinePathBuffer = new ArrayList();

        // ライン用にリストを生成
        for (int j=0; j<this.lineNum; j++) {
        	List line = new ArrayList();
            // ラインの内部リストを生成
	        for (int i=0; i<this.widthCap; i++) {
	        	// Starts each line at zero; a fractional widthCap rounds the count up, e.g. 99.5
	        	// gives 100 entries.
	        	line.add(0f);
	        }
	        this.lines.add(line);
        }

        // Before the surface exists lockCanvas yields null, so this first draw throws inside
        // updateView and is only logged there.
        this.updateView();

	}


	/**
	 * <h4>最新データ保持処理</h4>
	 */
	public void addValues(double... values) {

		if (lines == null) return;
		
		// A call whose value count differs from the number of lines is ignored without redrawing.
		if (values.length == this.lineNum) {

			// 既存の値を削除し、最新の値を追加
        	for (int j=0; j<values.length; j++) {
				((List) lines.get(j)).remove(0);
				((List) lines.get(j)).add((float) values[j]);
			}
			// Redraws at once on the calling thread.
			this.updateView();

		}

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
    	final float heightMaxBuf = this.heightMax;
    	final float heightMinBuf = this.heightMin;
    	
        int i;

        // The grid goes first, so the data lines are painted over it.
        for (final Iterator iterD = this.basisLinePathBuffer.iterator(); iterD.hasNext();) {
        	Path pathDex = ((Path)iterD.next());
        	canvas.drawPath(pathDex, this.basisLinePaintBuffer);
        }

        // ライン用でループ
        for (int j=0; j<this.lineNum; j++) {

        	// 折れ線に色を塗るテンプレート
	        final Paint paint = new Paint();
	        // A fresh 5 px anti-aliased stroke for each line on every frame, colored by the same
	        // index in colors.
	        paint.setColor(this.colors[j]);
	        paint.setStyle(Style.STROKE);
	        paint.setStrokeWidth(5);
	        paint.setAntiAlias(true);

	    	// 内部リスト取得
			List line = (List) this.lines.get(j);

	        // 描画用のパスを作成
	    	final float yUnit = (height - 32) / (this.heightMax - this.heightMin);
	    	// The bottom 32 px are kept for the axis, e.g. height 232 over -50..50 gives 200 / 100
	    	// = 2 px per unit. valBase is the y of value 0, heightMax x yUnit below the plot top
	    	// (50 x 2 = 100).
	    	final int valBase = (int) (this.heightMax * yUnit);
	    	final Path notchPath = new Path();
	        notchPath.moveTo(0,  valBase - ((Float)line.get(0)) * yUnit);
	    	// Each sample is a flat step: a vertical move to its x, then a horizontal run one
	    	// xUnit long. With width 300 and widthCap 100, xUnit is 3 and sample 5 spans x 15 to
	    	// 18, so the last sample ends at the right edge.
	    	for (i=0; i<line.size(); i++) {
	    		notchPath.lineTo(xUnit * i,  valBase - ((Float)line.get(i)) * yUnit);
	    		notchPath.lineTo(xUnit * (i+1),  valBase - ((Float)line.get(i)) * yUnit);
	        }

	    	// 画面に書き込み
	    	canvas.drawPath(notchPath, paint);

        }

    }


    /**
     * <h4>描画領域変更通知</h4>
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    	int i;

    	// 折れ線X軸単位の作成
    	final float xUnit = width / this.widthCap;

        // The grid paint is rebuilt on each size change and becomes non-null only here.
        this.basisLinePaintBuffer = new Paint();	 
        this.basisLinePaintBuffer.setColor(Color.WHITE);
        this.basisLinePaintBuffer.setStyle(Style.STROKE);
        this.basisLinePaintBuffer.setStrokeWidth(1);
        this.basisLinePaintBuffer.setAntiAlias(true);

        // Cleared first so that a later size change does not stack the old grid under the new one.
        this.basisLinePathBuffer.clear();

        // X軸基準線を作成
        for (i=1; i < this.widthCap + 1; i++) {
        	// Float modulo picks a full-height line every widthBasisLineSpan samples, e.g.
        	// widthCap 100 and span 10 give full lines at i = 10, 20 … 100 and 90 short ticks
        	// between height-32 and height-24.
        	if (i % this.widthBasisLineSpan == 0) {
		    	final Path basisLinePath = new Path();
		    	basisLinePath.moveTo(xUnit * i, 0);
		    	basisLinePath.lineTo(xUnit * i, height - 16);
                this.basisLinePathBuffer.add(basisLinePath);
        	} else {
		    	final Path basisLinePath = new Path();
		    	basisLinePath.moveTo(xUnit * i, height - 32);
		    	basisLinePath.lineTo(xUnit * i, height - 24);
                this.basisLinePathBuffer.add(basisLinePath);
        	}
        }

    	// Uses the same scale as onDraw so the grid matches the data; heightMax must exceed
    	// heightMin, or yUnit is not finite.
    	final float yUnit = (height - 32) / (this.heightMax - this.heightMin);
    	final int valBase = (int) (this.heightMax * yUnit);

        // X軸基準線
	    final Path basisLinePath = new Path();
	    // The horizontal axis runs along the top of the 32 px strip kept below the plot.
	    basisLinePath.moveTo(0, height - 32);
	    basisLinePath.lineTo(width, height - 32);
        this.basisLinePathBuffer.add(basisLinePath);

        // Y軸基準線(正)
        for (float j=this.heightBasisLineSpan; j<this.heightMax; j+=this.heightBasisLineSpan) {
		    // Positive grid lines fall at multiples of heightBasisLineSpan below heightMax; the
		    // span must be positive, or these loops never end.
		    final Path basisLineTemplate = new Path();
		    basisLineTemplate.moveTo(0, valBase - yUnit * j);
		    basisLineTemplate.lineTo(width, valBase - yUnit * j);
	        this.basisLinePathBuffer.add(basisLineTemplate);
        }

        // Y軸基準線(負)
        for (float j=this.heightBasisLineSpan; j>this.heightMin; j-=this.heightBasisLineSpan) {
		    // This loop starts at +span and steps down while above heightMin, so span 10 over
		    // -50..50 adds lines at 10, 0, -10, -20, -30 and -40, the zero line included.
		    final Path basisLineTemplate = new Path();
		    basisLineTemplate.moveTo(0, valBase - yUnit * j);
		    basisLineTemplate.lineTo(width, valBase - yUnit * j);
	        this.basisLinePathBuffer.add(basisLineTemplate);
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
        // Draws on the caller's thread; any exception, including the one from a null canvas before
        // the surface exists, goes to LogCatDebug.w, which prints only when its ENABLE flag is on.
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
