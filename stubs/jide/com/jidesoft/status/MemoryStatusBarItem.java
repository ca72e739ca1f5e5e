/*
 * Stand-in for the JIDE commercial class com.jidesoft.status.MemoryStatusBarItem
 * (jide-components is not served by any registry). Written from its callers (client/AboutBox): a
 * status bar item that shows the Java heap in use against the heap size, as a bar and as text
 * ("23M of 64M"), updated every second while it is showing; a click asks for a garbage
 * collection.
 */
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class MemoryStatusBarItem extends JPanel {

    private static final long MB = 1024L * 1024L;

    private final JProgressBar bar = new JProgressBar(0, 100);
    private final Timer timer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            update();
        }
    });

    public MemoryStatusBarItem() {
        super(new BorderLayout());
        setBorder(BorderFactory.createLoweredBevelBorder());
        bar.setStringPainted(true);
        bar.setBorderPainted(false);
        bar.setPreferredSize(new Dimension(110, bar.getPreferredSize().height));
        bar.setToolTipText("Click to free memory");
        bar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                System.gc();
                update();
            }
        });
        add(bar, BorderLayout.CENTER);
        update();
    }

    private void update() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        long used = total - rt.freeMemory();
        bar.setValue((int) (used * 100 / Math.max(1, total)));
        bar.setString((used / MB) + "M of " + (total / MB) + "M");
    }

    public void addNotify() {
        super.addNotify();
        update();
        timer.start();
    }

    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
