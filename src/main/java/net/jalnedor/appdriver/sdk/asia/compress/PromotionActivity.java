/*
 * Builds the wall layout, makes it this activity's whole content, and shows it for the launching
 * intent's extras.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public class PromotionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
		setContentView(layout);
		Intent intent = getIntent();
		// A missing MEDIA_ID becomes 0 and a missing IDENTIFIER becomes null.
		layout.showPromotionView(intent.getIntExtra("MEDIA_ID", 0), intent.getStringExtra("IDENTIFIER"));
	}
}
