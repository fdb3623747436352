/*
 * Declares an empty bottom sheet fragment with no layout or behavior of its own.
 */
package lordario.dialogs;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetDialogLocationSharing extends BottomSheetDialogFragment {
}
