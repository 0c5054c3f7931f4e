// Stands in for the ShareSDK one-key share (not served here).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares an image through the system share chooser.
 */
public class OnekeyShare {
	private String imagePath;
	private String imageUrl;
	private boolean sso = true;

	/** The system chooser signs in through each target app, so this only records the choice. */
	public void disableSSOWhenAuthorize() {
		// show never reads this, unlike ShareSDK, where it turns off SSO authorization.
		sso = false;
	}

	/** A local image file to share. */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** The image's address, shared when no local path is set. */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Opens the system share chooser (ACTION_SEND, image/*) with the image as EXTRA_STREAM:
	 * the file of the image path, else the image url; none if neither is set.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		if (imagePath != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else if (imageUrl != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
		}
		// Opens the system chooser here, not ShareSDK's own platform grid.
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
