/*
 * Contract for list adapters that replace, append or clear their data and then refresh what is
 * shown.
 */
package com.evrino.robot.interfaces;

import java.util.List;

public interface AdapterInterface {
    public void setDataAndUpdateUI(List<?> list);
    public void addDataAndUpdateUI(List<?> list);
    public void clearDataAndUpdateUI();
    public void updateUI();
}
