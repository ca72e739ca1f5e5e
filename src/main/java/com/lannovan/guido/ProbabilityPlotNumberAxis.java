/*
 * Replaces the axis's computed ticks with a fixed set of nine ticks, so the axis is labelled with
 * probabilities from 0.001 to 0.999. The ticks are placed at numeric positions that are symmetric
 * about zero. refreshTicks first asks NumberAxis for its usual ticks, but only to copy their text
 * orientation.
 */
package com.lannovan.guido;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

class ProbabilityPlotNumberAxis extends NumberAxis {

	/**
	 * Constructor
	 */
	ProbabilityPlotNumberAxis() {
		super();
	}
	
	/**
	 * Constructor
	 * @param label
	 */
    ProbabilityPlotNumberAxis(String label) {
    	super(label);
    }
    
    @Override
    public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
    	// The default ticks are computed only so the first one's anchors and angle can be reused,
    	// which keeps the fixed labels oriented as NumberAxis would orient them for this edge.
    	List ticks = super.refreshTicks(g2, state, dataArea, edge);

    	TextAnchor anchor = null;
    	TextAnchor rotationAnchor = null;
    	double angle = 0.0;
    	
    	// With no default ticks, both anchors stay null and the angle stays 0.0 for every fixed
    	// tick.
    	if (ticks.size() > 0) {
            rotationAnchor = ((NumberTick)ticks.get(0)).getRotationAnchor();
            anchor = ((NumberTick)ticks.get(0)).getTextAnchor();
            angle = ((NumberTick)ticks.get(0)).getAngle();
    	}
    	// The same list is cleared and refilled, so the default ticks are dropped whatever the
    	// data range is. Fixed ticks that fall outside the visible range are still included.
    	ticks.clear();
    	// The nine ticks are added in ascending value order as mirrored pairs about the 0.0 tick
    	// labelled "0.5", for example -1.644853 for "0.05" and 1.644853 for "0.95".
    	ticks.add(new NumberTick(new Double(-3.090244718), "0.001", anchor, rotationAnchor, angle));
        ticks.add(new NumberTick(new Double(-2.326341928), "0.01", anchor, rotationAnchor, angle));
    	ticks.add(new NumberTick(new Double(-1.644853), "0.05", anchor, rotationAnchor, angle));
    	ticks.add(new NumberTick(new Double(-0.994457423), "0.16", anchor, rotationAnchor, angle));
    	ticks.add(new NumberTick(new Double(0.0), "0.5", anchor, rotationAnchor, angle));
    	ticks.add(new NumberTick(new Double(0.994457423), "0.84", anchor, rotationAnchor, angle));
        ticks.add(new NumberTick(new Double(1.644853), "0.95", anchor, rotationAnchor, angle));
    	ticks.add(new NumberTick(new Double(2.326341928), "0.99", anchor, rotationAnchor, angle));
    	ticks.add(new NumberTick(new Double(3.090244718), "0.999", anchor, rotationAnchor, angle));
    	
    	return ticks;
    }
}
