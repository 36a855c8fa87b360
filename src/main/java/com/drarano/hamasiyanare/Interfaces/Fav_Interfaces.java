/*
 * Callback through which one Files item is handed to whatever implements it.
 */
package com.drarano.hamasiyanare.Interfaces;

import com.drarano.hamasiyanare.Modules.Files;

public interface Fav_Interfaces {

    public void sendFav(Files file);

}
