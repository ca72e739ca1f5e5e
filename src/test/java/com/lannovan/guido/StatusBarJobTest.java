/*
 * Checks that a button in a GuidoStatusBar, bound with setStatusItem to two keys, takes its text
 * and tooltip from status commands the StubServer sends to the client. The script runs in a fresh
 * GuidoInterp, and the updates arrive later, so the test polls before asserting.
 */
package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lannovan.client.ClientFixture;
import com.lannovan.stubserver.StubServer;

import org.junit.jupiter.api.Test;

import tcl.lang.ReflectObject;

/**
 * The status bar job, through the client of the test JVM and its stand-in server
 * (ClientFixture): a widget of the status bar bound with setStatusItem follows its keys.
 */
class StatusBarJobTest {

    @Test
    void aBoundWidgetFollowsTheValuesOfItsKeys() throws Exception {
        StubServer server = ClientFixture.server();
        GuidoInterp interp = new GuidoInterp();
        interp.eval("GuidoStatusBar sb {"
                + "\n GuidoButton b { $b setStatusItem Text demo_text; $b setStatusItem Tooltip demo_tip }"
                + "\n GuidoProgressPanel pp { } }");
        GuidoStatusBar bar = (GuidoStatusBar) ReflectObject.get(interp, interp.getResult());
        // The button is the bar's first child, as the script declares it first.
        GuidoButton b = (GuidoButton) bar.getComponent(0);
        server.command("status demo_text twelve holes");
        server.command("status demo_tip drilled today");
        // Polls up to 50 times at 100 ms, about five seconds, for the tooltip, the later of the
        // two updates; the text is asserted only afterwards.
        for (int i = 0; i < 50 && !"drilled today".equals(b.getToolTipText()); i++) {
            Thread.sleep(100);
        }
        assertEquals("twelve holes", b.getText());
        assertEquals("drilled today", b.getToolTipText());
    }
}
