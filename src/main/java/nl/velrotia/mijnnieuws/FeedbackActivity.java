package nl.velrotia.mijnnieuws;

/**
 * Shows the feedback text; the up arrow goes back. The title is the activity's label.
 */
public class FeedbackActivity extends AboutActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_feedback;
    }
}
