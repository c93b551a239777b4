/* The enhanced write page of a report session (op=write_plus): draws the cells of each block of
   the first sheet at their places, as fr_write_plus answers them (sheet_info, cells_by_range). */
var FR_PAGE = {
    sessionID: null,
    send: function (cmd, params, done) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', '?op=fr_write_plus&cmd=' + cmd + '&sessionID=' + FR_PAGE.sessionID + '&sheetIndex=0&' + params);
        xhr.onload = function () {
            try {
                done(JSON.parse(xhr.responseText));
            } catch (e) {
                document.body.innerHTML = xhr.responseText;
            }
        };
        xhr.send();
    },
    load: function () {
        FR_PAGE.send('sheet_info', '', function (info) {
            for (var name in info.block) {
                var size = info.block[name], div = document.createElement('div');
                div.style.cssText = 'position:relative;width:' + size.contentWidth + 'px;height:' + size.contentHeight + 'px;';
                document.body.appendChild(div);
                FR_PAGE.draw(name, size, div);
            }
        });
    },
    draw: function (name, size, div) {
        FR_PAGE.send('cells_by_range', 'block=' + name + '&width=' + size.contentWidth + '&height=' + size.contentHeight, function (answer) {
            for (var i = 0; i < answer.cells.length; i++) {
                var c = answer.cells[i], cell = document.createElement('div');
                cell.style.cssText = 'position:absolute;overflow:hidden;left:' + c.l + 'px;top:' + c.t + 'px;width:' + c.w + 'px;height:' + c.h + 'px;';
                cell.textContent = c.dp.value === undefined ? '' : c.dp.value;
                div.appendChild(cell);
            }
        });
    }
};
FR_PAGE.sessionID = '${sessionID}';
FR_PAGE.load();
