package com.fr.report.cell.painter;

/**
 * A sub-line of a bias line.
 */
class BiasLineElement {
}
