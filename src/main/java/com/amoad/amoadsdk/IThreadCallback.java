/*
 * Declares one no-argument, no-result callback for implementers to supply.
 */
package com.amoad.amoadsdk;

interface IThreadCallback
{
	/***
	 * スレッド完了通知処理。
	 */
	void endAdCallback();
}
