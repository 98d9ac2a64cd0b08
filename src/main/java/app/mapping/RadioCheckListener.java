package app.mapping;

import android.view.View;
import android.widget.RadioGroup;

import kotlin.jvm.internal.Intrinsics;

// ------------------
// RadioGroup.OnCheckedChangeListener
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
  
  public final GameListDialogFragment owner;
  public final View view;
  
  // ---------------------------------------------
  public RadioCheckListener(GameListDialogFragment dialog, View view) {
    super();
    this.owner = dialog;
    this.view = view;
  }
  
  @Override
  public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    GameListDialogFragment owner = this.owner;
    int i = GameListDialogFragment.REQUEST_CODE_NONE;
    Intrinsics.checkNotNullParameter(owner, "this$0");
    Intrinsics.checkNotNullParameter(view, "$view");
    // The lookup goes through the dialog's view, and the child's position in the group becomes the
    // tabTitles index. indexOfChild gives -1 for a view that is not a direct child.
    View index_child = (View) view.findViewById(checkedId);
    owner.unusedIndex = radioGroup.indexOfChild(index_child);
  }
}
