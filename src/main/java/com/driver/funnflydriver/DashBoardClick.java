/*
 * Single-method callback through which an implementer receives an int position.
 */
package com.driver.funnflydriver;

interface DashBoardClick {
	void callBack(int position);
}
