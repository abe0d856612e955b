/*
 * Paints a one-shot spectrum snapshot when the surface is created: the raw spectrum in magenta,
 * the model spectrum in cyan, and a text label naming the move type with the largest weight. All
 * three arrays are held by reference from the constructor and are read only inside surfaceCreated.
 * The picture therefore reflects their contents at that moment, and nothing redraws it later.
 */
package jp.nortara.lib.android.shaka.surfaceView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.nortara.lib.android.graph.GraphLineTypeInterface;

public class FftView extends SurfaceView implements SurfaceHolder.Callback {
	private int   id;
	private int[] rawSpectrum;
	private int[] modelSpectrum;
	private int[] modelWeight;
	private int   fftValueMax;

	public FftView(Context context, int id, int[] rawSpectrum, int[] modelSpectrum, int[] modelWeight, int fftValueMax) {
		super(context);

		this.id            = id;
		this.rawSpectrum   = rawSpectrum;
		this.modelSpectrum = modelSpectrum;
		this.modelWeight   = modelWeight;
		this.fftValueMax   = fftValueMax;

		// Registering this callback is what triggers drawing, since without it surfaceCreated
		// never runs.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);

			int   widthLimit  = getWidth();
			int   heightLimit = getHeight();
			// Points are spread evenly across the width, and values are scaled so that fftValueMax
			// reaches the top edge; e.g. height 400 and fftValueMax 200 give yScale 2.
			float xScale      = (float) widthLimit  / (float) rawSpectrum.length;
			float yScale      = (float) heightLimit / (float) fftValueMax;

			if (rawSpectrum.length > 0) {
				Paint paint = new Paint();
				paint.setColor(Color.MAGENTA);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(5);
				paint.setAntiAlias(true);

				Path   spectrumPath = new Path();
				double y            =  heightLimit - rawSpectrum[0] * yScale;
				spectrumPath.moveTo(0.0f, (float) y);

				for (int i = 1; i < rawSpectrum.length; ++i) {
					y = heightLimit - rawSpectrum[i] * yScale;
					spectrumPath.lineTo(i * xScale, (float) y);
				}
				canvas.drawPath(spectrumPath, paint);
			}
			if (modelSpectrum.length > 0) {
				Paint paint = new Paint();
				paint.setColor(Color.CYAN);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(5);
				paint.setAntiAlias(true);

				Path   spectrumPath = new Path();
				// Model values are divided by 256 before the shared y scale is applied, so a model
				// value of 512 lands where a raw value of 2 would.
				double y            =  heightLimit - modelSpectrum[0] * yScale / 256.0f;
				spectrumPath.moveTo(0.0f, (float) y);

				for (int i = 1; i < modelSpectrum.length; ++i) {
					y = heightLimit - modelSpectrum[i] * yScale / 256.0f;
					spectrumPath.lineTo(i * xScale, (float) y);
				}
				canvas.drawPath(spectrumPath, paint);
			}

			// Picks the first index holding the strictly largest positive weight; if no weight
			// exceeds 0, maxIndex stays -1, which toType maps to UNKNOWN.
			int max      =  0;
			int maxIndex = -1;
			for (int i = 0; i < modelWeight.length; ++i) {
				int   weight = modelWeight[i];
				if (weight > max) {
					max      =  weight;
					maxIndex = i;
				}
			}

			GraphLineTypeInterface type = MoveType.toType(maxIndex);

			Paint paint = new Paint();
			paint.setColor(type.getColor());
			paint.setTextSize(24.0f);
			paint.setAntiAlias(true);
			canvas.drawText(id + ":" + type.toString(), 0, paint.getTextSize(), paint);

			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
