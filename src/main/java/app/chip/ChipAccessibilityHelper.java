package app.chip;

import M.d;
import M.f_2;

import S.b_2;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import app.chip.c_2;

public final class ChipAccessibilityHelper extends b_2 {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    // Virtual view 0 is the chip body, 1 is its close icon.
    @Override
    public final void l(ArrayList arrayList) {
        arrayList.add(0);
        // The close icon node, id 1, is listed only when all three checks pass; otherwise only the
        // body is exposed.
        if (this.chip.c()) {
            c_2 drawable = this.chip.g;
            if (drawable != null ? drawable.N : false) {
                if (this.chip.j != null) {
                    arrayList.add(1);
                    return;
                }
                return;
            }
            return;
        }
        return;
    }

    @Override
    public final void o(int virtualViewId, f_2 node) {
        AccessibilityNodeInfo nodeInfo = node.a;
        String str = "";
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                nodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence chipText = chip.getText();
                nodeInfo.setContentDescription(chip.getContext()
                        .getString(2131820677, !TextUtils.isEmpty(chipText) ? chipText : str).trim());
            }
            nodeInfo.setBoundsInParent(Chip.a(chip));
            node.b(d.g);
            nodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // Every id other than 1 gets an empty description and fixed bounds.
        nodeInfo.setContentDescription(str);
        nodeInfo.setBoundsInParent(Chip.y);
    }
}
