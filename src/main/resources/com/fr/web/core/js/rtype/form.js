/* The page of a form session: the widgets of the form body at their places, each element case
   showing its content. */
var FR_FORM = {
    load: function (sessionID) {
        var cmd = '?op=fr_form&sessionID=' + sessionID + '&cmd=';
        FR_FORM.get(cmd + 'fit_config', function (text) {
            var items = JSON.parse(text).items, box = document.getElementById('fr-form-content');
            box.innerHTML = '';
            for (var i = 0; i < items.length; i++) {
                var w = items[i], div = document.createElement('div');
                div.style.cssText = 'position:absolute;left:' + w.x + 'px;top:' + w.y + 'px;width:' + w.width + 'px;height:' + w.height + 'px;';
                box.appendChild(div);
                if (w.type === 'elementcase') {
                    FR_FORM.get(cmd + 'load_report_content&pageIndex=1&widgetName=' + w.widgetName, FR_FORM.show(div));
                } else {
                    div.textContent = w.value === undefined ? '' : w.value;
                }
            }
        });
    },
    show: function (div) {
        return function (text) {
            div.innerHTML = JSON.parse(text).htmlTag;
        };
    },
    get: function (url, done) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', url);
        xhr.onload = function () {
            done(xhr.responseText);
        };
        xhr.send();
    }
};
