/*
 * Plain JUnit tests of MultipleCallbackHandler, which expects three reports and then calls its
 * wrapped callback. Each time the callback fires, a word is added to outcomes, so the string shows
 * how often it fired and with which result.
 */
package nl.melbetra.support.networking.http.callbacks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * L2: the grouped callback fires once, after all reports, with an error if any report was one.
 */
public class MultipleCallbackHandlerTest {

    private final StringBuilder outcomes = new StringBuilder();

    private final SimpleCallback callback = new SimpleCallback() {
        @Override
        public void onSuccess() {
            outcomes.append("success ");
        }

        @Override
        public void onError() {
            outcomes.append("error ");
        }
    };

    @Test
    public void firesOnceAfterAllReports() {
        MultipleCallbackHandler handler = new MultipleCallbackHandler(3, callback);
        handler.reportSuccess();
        handler.reportSuccess();
        // Two of three reports are in, so nothing has fired yet.
        assertEquals("", outcomes.toString());
        handler.reportSuccess();
        handler.reportSuccess();
        // The third report fires success once; a fourth is counted, making 4 so far, but fires
        // nothing more.
        assertEquals("success ", outcomes.toString());
        assertEquals(4, handler.getCallbacksSoFar());
    }

    @Test
    public void oneErrorMakesTheOutcomeAnError() {
        MultipleCallbackHandler handler = new MultipleCallbackHandler(3, callback);
        handler.reportSuccess();
        handler.reportError();
        handler.reportSuccess();
        // At the third report the outcome is an error, because one of the three reports was an
        // error.
        assertEquals("error ", outcomes.toString());
    }
}
