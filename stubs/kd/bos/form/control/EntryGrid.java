// Stand-in for the Kingdee platform's entry grid control: its selected rows.
package kd.bos.form.control;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public void selectRows(int row) {
        selectRows = new int[]{row};
    }

    public int[] getSelectRows() {
        return selectRows;
    }
}
