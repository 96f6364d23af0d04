/*
 * Checks the grid's column count: a launch without size qualifiers keeps the minimum of two, an
 * 800dp screen gets four, and a grid not yet measured keeps its minimum until a global layout.
 */
package com.IXVIVAN;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest
{
	@Before
	public void setUp() throws Exception
	{
		Host.reset();
	}

	@Test
	@Config(qualifiers = "w800dp-h600dp")
	public void aWideGridGetsMoreColumns()
	{
		// 800 px against a 360 px reference for two columns: cells nearest to 180 px
		assertEquals(4, Host.columns(Host.launch().get()));
	}

	@Test
	public void aGridNotYetMeasuredWaitsForItsLayout()
	{
		RecyclerView grid = new RecyclerView(Host.app());
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(Host.app(), 2);
		grid.setLayoutManager(manager);
		manager.onAttachedToWindow(grid);
		assertEquals(2, manager.getSpanCount());

		// Layout at 800 px and a global layout make the manager recompute its columns.
		grid.layout(0, 0, 800, 600);
		grid.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(4, manager.getSpanCount());
	}

	@Test
	public void aNarrowGridKeepsTheMinimum()
	{
		assertEquals(2, Host.columns(Host.launch().get()));
	}
}
