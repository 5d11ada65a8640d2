/*
 * Exposes a Material chip to accessibility services as two virtual views, the chip body and its
 * close icon, so that each can be focused and clicked on its own. ExploreByTouchHelper asks which
 * virtual views exist, maps touch points to one of them, fills in node info for each and forwards
 * actions to them. The close icon's touch bounds, taken from the chip drawable, drive both the hit
 * test and the node bounds reported for the icon.
 */
package app.chip;

import live.matam.channels.R;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import androidx.customview.widget.ExploreByTouchHelper;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.List;

import com.google.android.material.chip.ChipDrawable;

public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    public final Chip chip;

    /**
     * The chip argument is used for every query and action, while chip2 becomes the host view of
     * the base helper.
     */
    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    // Virtual view 0 is the chip body, 1 is its close icon.
    @Override
    public final void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        virtualViewIds.add(0);
        // Id 1 is added only when all three hold: the chip has a close icon, its drawable reports
        // that icon visible, and the chip itself reports it visible.
        if (this.chip.getCloseIcon() != null) {
            ChipDrawable drawable = (ChipDrawable) this.chip.getChipDrawable();
            if (drawable != null ? drawable.isCloseIconVisible() : false) {
                if (this.chip.isCloseIconVisible()) {
                    virtualViewIds.add(1);
                    return;
                }
                return;
            }
            return;
        }
        return;
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfo nodeInfo = node.unwrap();
        String str = "";
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                nodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence chipText = chip.getText();
                // Without a custom description, the icon's text comes from a string resource
                // formatted with the chip text, or with an empty string when the text is empty,
                // and is then trimmed.
                nodeInfo.setContentDescription(chip.getContext()
                        .getString(R.string.chip_close_icon_description, !TextUtils.isEmpty(chipText) ? chipText : str).trim());
            }
            nodeInfo.setBoundsInParent(closeIconBounds(chip));
            node.addAction(AccessibilityActionCompat.ACTION_CLICK);
            nodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // The body node gets an empty description and empty bounds.
        nodeInfo.setContentDescription(str);
        nodeInfo.setBoundsInParent(new Rect());
    }

    /** The close icon's touch area in the chip's coordinates. */
    private static Rect closeIconBounds(Chip chip) {
        RectF bounds = new RectF();
        ((ChipDrawable) chip.getChipDrawable()).getCloseIconTouchBounds(bounds);
        Rect rect = new Rect();
        // roundOut moves fractional edges outward, so a left edge of 10.2 and a right edge of 20.7
        // become 10 and 21, and no touched pixel falls outside.
        bounds.roundOut(rect);
        return rect;
    }

    // A touch inside the shown close icon is on virtual view 1, anywhere else on the body, 0.
    @Override
    public final int getVirtualViewAt(float x, float y) {
        // Coordinates are truncated to int before the containment test.
        return chip.isCloseIconVisible() && closeIconBounds(chip).contains((int) x, (int) y) ? 1 : 0;
    }

    @Override
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // Only click actions are handled, and returning false leaves all other actions unconsumed.
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return false;
        }
        // Id 0 performs the chip's normal click, and any other id performs the close icon click.
        return virtualViewId == 0 ? chip.performClick() : chip.performCloseIconClick();
    }
}
