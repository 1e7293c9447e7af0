/*
 * Pairs a TablePicEntity with a mutable checked flag through Android's Checkable interface, so
 * selection state can be kept and flipped per picture.
 */
package com.lanlevan.main.ui.NewMine;

import android.widget.Checkable;

import com.lanlevan.main.entity.picinfo.TablePicEntity;

    /**
     * A picture entity with a checked state.
     *
     */
	public class CheckablePic implements Checkable {
		private TablePicEntity pic;
		private boolean checked;

		public CheckablePic(TablePicEntity pic, boolean checked) {
			super();
			this.pic = pic;
			this.checked = checked;
		}

		public TablePicEntity getPic() {
			return pic;
		}
		@Override
		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		@Override
		public boolean isChecked() {
			return checked;
		}

		@Override
		public void toggle() {
			// Flips the flag in place, so true becomes false and false becomes true.
			checked = !checked;
		}
	}
