// Replacement: PLA (huewu) PLA_AdapterView — only its item-click interface, which me.maxwin.view.XListView takes.
package com.huewu.pla.lib.internal;

import android.view.View;
import android.widget.Adapter;

public abstract class PLA_AdapterView<T extends Adapter> {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
