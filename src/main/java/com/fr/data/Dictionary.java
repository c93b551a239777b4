package com.fr.data;

import com.fr.script.Calculator;

import java.util.Iterator;

/**
 * A dictionary of a cell: the stored values (models) and the values shown for them (views).
 */
public interface Dictionary {

    /**
     * The entries of the dictionary (MV), computed with the calculator.
     */
    Iterator entrys(Calculator calculator);

    /**
     * One entry: a model value and its view.
     */
    class MV {
        /**
         * Set only by the constructor, so an entry never changes after it is made.
         */
        private Object model;
        private Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }
    }
}
