/*
 * Line chart of the last getSize() samples of CPU and RAM use, in percent: CPU in blue, RAM in
 * red, the newest sample on the right.
 */
package org.melmemex.battery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class UsageChart extends View {

	/**
	 * One fixed count sets the length of both sample arrays and the number of gaps across the
	 * width.
	 */
	private static final int SIZE = 30;

	private float[] cpu = new float[SIZE];
	private float[] ram = new float[SIZE];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UsageChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
	}

	public int getSize() {
		return SIZE;
	}

	/**
	 * Each array shifts left by one, which drops the oldest sample at index 0 and frees the last
	 * slot for the new one. For example, [a, b, c] plus d becomes [b, c, d].
	 */
	public void addValues(float cpuValue, float ramValue) {
		System.arraycopy(cpu, 1, cpu, 0, SIZE - 1);
		System.arraycopy(ram, 1, ram, 0, SIZE - 1);
		cpu[SIZE - 1] = cpuValue;
		ram[SIZE - 1] = ramValue;
		invalidate();
	}

	/**
	 * Copies go out and come in, so callers cannot change what is drawn without going through a
	 * setter. An array shorter than SIZE leaves onDraw and addValues reading past its end.
	 */
	public float[] getCPU() {
		return cpu.clone();
	}

	public void setCPU(float[] values) {
		cpu = values.clone();
		invalidate();
	}

	public float[] getRAM() {
		return ram.clone();
	}

	public void setRAM(float[] values) {
		ram = values.clone();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// RAM is drawn second, so it lies over CPU where the lines cross.
		drawLine(canvas, cpu, Color.rgb(0x15, 0x65, 0xC0));
		drawLine(canvas, ram, Color.rgb(0xE5, 0x39, 0x35));
	}

	private void drawLine(Canvas canvas, float[] values, int color) {
		// There are SIZE - 1 gaps, so the first sample sits at x = 0 and the newest at the right
		// edge. For example, a width of 290 gives a step of 10 and the last point at 290.
		float step = (float) getWidth() / (SIZE - 1);
		float height = getHeight();
		paint.setColor(color);
		for (int i = 1; i < SIZE; i++) {
			// A value in percent is measured up from the bottom. With a height of 200, 25 maps to
			// y = 150, 0 to the bottom and 100 to the top.
			canvas.drawLine((i - 1) * step, height - height * values[i - 1] / 100, i * step,
					height - height * values[i] / 100, paint);
		}
	}
}
