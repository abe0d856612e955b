/*
 * Draws a scrolling multi-line chart straight onto a surface. Each line keeps a fixed window of
 * widthCap values, and addValues pushes one new value per line plus one status entry, drops the
 * oldest, then repaints at once through updateView. onDraw paints a baseline with ticks, then a
 * coloured status band along the top that is labelled where the status changes, then each line in
 * its own colour. The lists in lineLists and statusList hold the same number of entries, and that
 * count sets the horizontal scale.
 */
package jp.nortara.lib.android.shaka.surfaceView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import jp.nortara.lib.android.common.LogCatDebug;
import jp.nortara.lib.android.graph.GraphLineType;
import jp.nortara.lib.android.graph.GraphLineTypeInterface;

public class GraphView extends SurfaceView implements SurfaceHolder.Callback {
	private int            lineNum;
	private List           lineLists;
	private float          widthCap;
	private float          heightCap;
	private int[]          lineColors;
	private List<GraphLineTypeInterface> statusList;

	public GraphView(Context context, int[] lineColors, float widthCap, float heightCap) {
		super(context);

		getHolder().addCallback(this);

		// The number of lines is fixed by the colour array, and addValues later requires exactly
		// this many values.
		lineNum        = lineColors.length;
		this.widthCap  = widthCap;
		this.heightCap = heightCap;
		this.lineColors= lineColors;
		lineLists      = new ArrayList        ();
		statusList     = new ArrayList<GraphLineTypeInterface>();
		for (int i = 0; i < lineNum ; ++i) {
			List list = new ArrayList();
			// Each window is prefilled with zeros, giving ceil(widthCap) entries because the bound
			// is a float, so the chart starts as a flat line on the baseline.
			for (int j = 0; j < widthCap; ++j) {
				list.add(0.0d);
			}
			lineLists.add(list);
		}
		for (int j = 0; j < widthCap; ++j) {
			statusList.add(GraphLineType.NULL);
		}
		updateView();
	}

	public void addValues(GraphLineTypeInterface graphLineType, double... values) {
		// Calls whose value count differs from the line count are ignored without notice, which
		// keeps every window the same length.
		if (lineLists != null && values.length == lineNum) {
			for (int i = 0; i < values.length; ++i) {
				((List<Double>) lineLists.get(i)).remove(0);
				((List<Double>) lineLists.get(i)).add   ((Double) values[i]);
			}
			statusList.remove(0);
			statusList.add   (graphLineType);
			updateView();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.BLACK);
		float                   xScale       = (float) getWidth () / (float) widthCap;
		float                   vOffset      = 32.0f;
		float                   hOffset      = 16.0f;
		int                     yCap         = getHeight();
		GraphLineTypeInterface  lType        = GraphLineType.NULL;

		{
			Paint paint = new Paint();
			paint.setColor      (Color.WHITE);
			paint.setStyle      (Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setAntiAlias  (true);

			Path pp = new Path();
			pp.moveTo(0, yCap - vOffset);
			Path pp1 = new Path();
			pp1.moveTo(0, yCap - hOffset);
			pp1.lineTo(0, yCap - vOffset);
			canvas.drawPath(pp1, paint);
			// Every fifth step gets a full-height grid line, and the other steps get a short tick
			// half of hOffset long below the baseline.
			for (int i = 1; i < statusList.size() + 1; ++i) {
				pp.lineTo(i * xScale, yCap - vOffset);

				if (i % 5 == 0) {
					Path pp2 = new Path();
					pp2.moveTo(i * xScale, 0.0f);
					pp2.lineTo(i * xScale, yCap - hOffset);
					canvas.drawPath(pp2, paint);
				} else {
					Path pp2 = new Path();
					pp2.moveTo(i * xScale, yCap - vOffset);
					pp2.lineTo(i * xScale, yCap - vOffset + hOffset / 2);
					canvas.drawPath(pp2, paint);
				}
			}
			canvas.drawPath(pp, paint);

			paint          = new Paint();
			paint.setColor      (lType.getColor());
			paint.setStyle      (Paint.Style.STROKE);
			paint.setStrokeWidth(12.0f);
			paint.setAntiAlias  (true);

			// A label is drawn and the band colour switched only where a status differs by
			// reference from the one before it. lType starts as GraphLineType.NULL, so leading
			// NULL entries stay unlabelled.
			for (int i = 0; i < statusList.size(); ++i) {
				GraphLineTypeInterface type = statusList.get(i);

				if (type != lType) {
					paint = new Paint();
					paint.setColor      (type.getColor());
					paint.setStyle      (Paint.Style.STROKE);
					paint.setStrokeWidth(12.0f);
					paint.setAntiAlias  (true);

					{
						Paint paint1 = new Paint();
						paint1.setColor(type.getColor());
						paint1.setAntiAlias(true);
						paint1.setTextSize(24);
						canvas.drawText(type.toString(), i * xScale, 38.0f, paint1);
					}
				}
				pp1 = new Path();
				pp1.moveTo(i * xScale, 4.0f);
				pp1.lineTo( (i + 1) * xScale, 4.0f);
				canvas.drawPath(pp1, paint);
				lType = type;
			}
		}

		// Leaves 40 pixels at the top for the band and vOffset at the bottom. E.g. height 472
		// gives yCap1 400, and with heightCap 100 yScale is 4, so value 0 sits at y 440 on the
		// baseline and value 100 at y 40.
		int   yCap1        = (int) (yCap  - 40 - vOffset);
		float yScale       = (float)(yCap1/ heightCap);

		for (int listsIndex = 0; listsIndex < lineLists.size(); ++listsIndex) {
			Paint paint = new Paint();
			paint.setColor(lineColors[listsIndex]);
			paint.setStyle      (Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			paint.setAntiAlias  (true);

			List lineList = (List) lineLists.get(listsIndex);
			Path p = new Path();
			p.moveTo(0.0f, (float)(yCap1 + 40 - (yScale * (Double) lineList.get(0))));
			// Point i is drawn at x (i+1)·xScale after the start at x 0, so when the list holds
			// widthCap entries the newest value ends at the right edge.
			for (int i = 0; i < lineList.size(); i++) {
				p.lineTo(xScale * (i + 1), (float)(yCap1 + 40 - (yScale * (Double) lineList.get(i))));
			}
			canvas.drawPath(p, paint);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Locks the canvas, paints synchronously and posts. Any exception, such as one from a null
	 * canvas while the surface is not ready, is logged instead of thrown, so a call made before
	 * surfaceCreated leaves the screen unchanged.
	 */
	public void updateView() {
		try {
			SurfaceHolder holder = getHolder();
			Canvas        canvas = holder.lockCanvas();
			onDraw(canvas);
			holder.unlockCanvasAndPost(canvas);
		} catch(Exception e) {
			LogCatDebug.w(this.getClass(), e);
		}
	}
}
