package com.brasanix.share.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Hands a share to the system: a chooser for ACTION_SEND with the text (content and links) and,
 * when a local file is given, the image as a stream. Finishes at once.
 */
public class MCShareAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String shareContent = intent.getStringExtra("shareContent");
		String sharePic = intent.getStringExtra("sharePic");
		String shareUrl = intent.getStringExtra("shareUrl");
		String shareImageFilePath = intent.getStringExtra("shareImageFilePath");

		// The text is the content followed by the picture link and the app link, blanks left out.
		StringBuilder text = new StringBuilder();
		appendText(text, shareContent);
		appendText(text, sharePic);
		appendText(text, shareUrl);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		if (shareContent != null) {
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareContent);
		}
		sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// An empty path means the picture was not cached locally; then only the text is shared.
		if (shareImageFilePath != null && !"".equals(shareImageFilePath)) {
			sendIntent.setType("image/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImageFilePath)));
		} else {
			sendIntent.setType("text/plain");
		}

		Intent chooser = Intent.createChooser(sendIntent, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
		finish();
	}

	private void appendText(StringBuilder text, String part) {
		if (part == null || "".equals(part)) {
			return;
		}
		if (text.length() > 0) {
			text.append(" ");
		}
		text.append(part);
	}

}
