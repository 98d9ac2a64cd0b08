package app.mapping;

import android.view.View;
import android.widget.RadioGroup;

// ------------------
// RadioGroup.OnCheckedChangeListener
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
  
  public final KeyMappingDialogFragment owner;
  public final View view;
  
  // ---------------------------------------------
  public RadioCheckListener(KeyMappingDialogFragment dialog, View view) {
    super();
    this.owner = dialog;
    this.view = view;
  }
  
  @Override
  public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    KeyMappingDialogFragment owner = this.owner;
    int i = KeyMappingDialogFragment.REQUEST_CODE_NONE;
    p1.x_2.e(owner, "this$0");
    p1.x_2.e(view, "$view");
    // The lookup goes through the dialog's view, and the child's position in the group becomes the
    // tabLabels index. indexOfChild gives -1 for a view that is not a direct child.
    View index_child = (View) view.findViewById(checkedId);
    owner.unusedIndex = radioGroup.indexOfChild(index_child);
  }
}
