package vault.alarmlock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Radio list of the face-down actions: 0 close the app, 1 open another app, 2 open a website.
 * Argument "position" is the current choice; a pick is passed to the host activity, which must
 * implement OptionPickListener.
 */
public class RadioDialogFragment extends DialogFragment {

    public interface OptionPickListener {
        void onFaceDownActionSelected(int action);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
        String[] options = new String[]{
                getString(R.string.action_close_app),
                getString(R.string.action_another_app).replaceAll(":\\s*$", ""),
                getString(R.string.action_website).replaceAll(":\\s*$", "")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogRadio);
        builder.setTitle("Face Down Action");
        builder.setSingleChoiceItems(options, position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                ((OptionPickListener) getActivity()).onFaceDownActionSelected(which);
            }
        });
        return builder.create();
    }
}
