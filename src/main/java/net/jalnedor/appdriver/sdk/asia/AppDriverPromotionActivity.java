/*
 * Public wall activity; it adds nothing to the inherited PromotionActivity behavior.
 */
package net.jalnedor.appdriver.sdk.asia;

import net.jalnedor.appdriver.sdk.asia.compress.PromotionActivity;

public class AppDriverPromotionActivity extends PromotionActivity {
}
