/*
 * Declares a package-private class with no fields or methods.
 */
package com.player.renderer;

class EmptyPlaceholder
{

}
