/*
 * Stand-in for the JIDE commercial class com.jidesoft.status.ProgressStatusBarItem
 * (jide-components is not served by any registry). Written from its callers (guido/GuidoProgress):
 * a status bar item holding a progress bar of a set width, shown by showProgress, that shows a
 * percentage or runs indeterminate.
 */
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressStatusBarItem extends JPanel {

    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public ProgressStatusBarItem() {
        super(new BorderLayout());
        setBorder(BorderFactory.createLoweredBevelBorder());
        progressBar.setStringPainted(true);
        progressBar.setVisible(false);
        add(progressBar, BorderLayout.CENTER);
    }

    public void setProgressBarWidth(int width) {
        progressBar.setPreferredSize(new Dimension(width, progressBar.getPreferredSize().height));
        revalidate();
    }

    /** Shows the progress bar. */
    public void showProgress() {
        progressBar.setVisible(true);
        revalidate();
        repaint();
    }

    /** Shows the progress as a percentage (kept within 0..100). */
    public void setProgress(int percent) {
        progressBar.setValue(Math.max(0, Math.min(100, percent)));
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        progressBar.setStringPainted(!indeterminate);
    }
}
