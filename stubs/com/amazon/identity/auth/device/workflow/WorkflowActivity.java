package com.amazon.identity.auth.device.workflow;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

/**
 * Stand-in for Login with Amazon's WorkflowActivity: the manifest routes the sign-in page's
 * amzn://&lt;package&gt; redirect here; it hands the redirect to RequestContext and closes, so the
 * app's activity resumes and its RequestContext.onResume delivers the result.
 */
public class WorkflowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri redirect = getIntent().getData();
        if (redirect != null) {
            RequestContext.onRedirect(redirect);
        }
        finish();
    }
}
