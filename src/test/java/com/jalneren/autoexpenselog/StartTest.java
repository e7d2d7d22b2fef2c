/*
 * Launches MainMenu and checks that its content frame opens on Log_Pager. Before the asserts, it
 * prints the action bar title and the page's class name.
 */
package com.jalneren.autoexpenselog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;

import org.junit.Test;

/** README's start command: launches MainMenu and prints what its first screen shows. */
public class StartTest extends AppTest {

    @Test
    public void launcherStartsMainMenuOnTheLog() {
        MainMenu activity = startApp().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("MainMenu started: title \"" + activity.getSupportActionBar().getTitle()
                + "\", page " + page.getClass().getSimpleName());
        assertNotNull(page);
        assertEquals(Log_Pager.class, page.getClass());
    }
}
