package ipa.tools;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

public class TextJustifyUtils {

	/**
	 * Spreads the words of each wrapped line with spaces so that it fills the view's width less
	 * margin pixels; a paragraph's last line stays as it is. Waits for layout when the width is
	 * not known yet.
	 */
	public static void Simplejustify(final TextView textView, final int margin)
	{
		if (textView.getWidth() > 0)
		{
			justify(textView, margin);
			return;
		}
		textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (v.getWidth() > 0)
				{
					v.removeOnLayoutChangeListener(this);
					justify(textView, margin);
				}
			}
		});
	}

	private static void justify(TextView textView, int margin)
	{
		Paint paint = textView.getPaint();
		float width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight() - margin;
		String[] paragraphs = textView.getText().toString().split("\n", -1);
		StringBuilder result = new StringBuilder();
		for (int p = 0; p < paragraphs.length; p++)
		{
			if (p > 0)
				result.append('\n');
			String line = "";
			for (String word : paragraphs[p].split(" +"))
			{
				if (!line.isEmpty() && paint.measureText(line + " " + word) > width)
				{
					result.append(spread(line, paint, width)).append('\n');
					line = word;
				}
				else
					line = line.isEmpty() ? word : line + " " + word;
			}
			result.append(line);
		}
		textView.setText(result.toString());
	}

	/** Widens the gaps between the words, one space at a time from the first gap, while it fits. */
	private static String spread(String line, Paint paint, float width)
	{
		String[] words = line.split(" ");
		if (words.length < 2)
			return line;
		StringBuilder[] gaps = new StringBuilder[words.length - 1];
		for (int i = 0; i < gaps.length; i++)
			gaps[i] = new StringBuilder(" ");
		String justified = line;
		for (int i = 0; ; i = (i + 1) % gaps.length)
		{
			gaps[i].append(' ');
			StringBuilder candidate = new StringBuilder(words[0]);
			for (int w = 1; w < words.length; w++)
				candidate.append(gaps[w - 1]).append(words[w]);
			if (paint.measureText(candidate.toString()) > width)
				return justified;
			justified = candidate.toString();
		}
	}
}
