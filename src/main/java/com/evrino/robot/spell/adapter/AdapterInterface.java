/*
 * Lets callers replace, append or clear an adapter's rows and redraw.
 */
package com.evrino.robot.spell.adapter;

import java.util.List;

public interface AdapterInterface
{
	void setDataAndUpdateUI(List<?> dataList);

	void addDataAndUpdateUI(List<?> dataList);

	void clearDataAndUpdateUI();

	void updateUI();
}
