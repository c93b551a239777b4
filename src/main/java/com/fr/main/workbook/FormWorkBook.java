package com.fr.main.workbook;

/**
 * A calculated book of the element cases of a form.
 */
public interface FormWorkBook extends ResultWorkBook {
}
