package unnamed;

import java.util.Vector;

/**
 * A cell of the game board. Cells are equal when row and column are; at() hands out one shared
 * instance a cell, while new Cell(...) makes a free one whose fields may be changed.
 */
public final class Cell {

	/**
	 * Every cell of the board, row by row: the cell at row r, column c is ALL[r * SIZE + c].
	 */
	protected static final Cell[] ALL = new Cell[WordGame.SIZE * WordGame.SIZE];

	public int row;
	public int col;

	static {
		for (int i = 0; i < ALL.length; i++) {
			ALL[i] = new Cell(i / WordGame.SIZE, i % WordGame.SIZE);
		}
	}

	public Cell(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public static Cell at(int row, int col) {
		// Row r, column c is index r * SIZE + c, e.g. row 1, column 2 is SIZE + 2. No range check
		// is made: a column past the edge gives a cell of the next row.
		return ALL[row * WordGame.SIZE + col];
	}

	/**
	 * A new, empty list for the neighbours already tried from the cell at row, col.
	 */
	public static Vector pathsFrom(int row, int col) {
		// row and col are not used; every call returns a fresh list of capacity 4.
		return new Vector(4);
	}

	public final boolean equals(Object other) {
		// Lets a free Cell match a shared one. Callers holding at() instances also compare them
		// with ==.
		return other instanceof Cell && ((Cell) other).row == row && ((Cell) other).col == col;
	}

	public final int hashCode() {
		// The same number as the cell's index in ALL. A free cell whose fields change also changes
		// its hash, so it must not move while kept in a hashed collection.
		return row * WordGame.SIZE + col;
	}
}
