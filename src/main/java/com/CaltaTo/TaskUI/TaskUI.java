package com.CaltaTo.TaskUI;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class TaskUI extends Application {

    /**
     * Custom Application object for TaskUI setup and
     * initialisation.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialised in Application.onCreate so ACRA reports crashes from anywhere in the app
        // afterwards.
        ACRA.init(this);
    }
}
