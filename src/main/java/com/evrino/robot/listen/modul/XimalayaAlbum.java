/*
 * Adds Serializable to the SDK's Album type, with no members of its own.
 */
package com.evrino.robot.listen.modul;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.io.Serializable;

public class XimalayaAlbum extends Album implements Serializable
{

}
