package nl.velrotia.mijnnieuws;

/**
 * Hosts FaqForTopicFragment for the topic passed as EXTRA_TOPIC, with the topic as title.
 */
public class FaqForTopicActivity extends NewsForTopicActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_faq_for_topic;
    }
}
