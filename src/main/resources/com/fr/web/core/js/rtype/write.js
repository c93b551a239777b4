/* The write page of a report session: loads a sheet with its editors (a button for each sheet of
   FR_SHEETS switches the sheet), sends an edited cell to be calculated again, appends and deletes
   rows, verifies and submits the data, stashes it, and makes the offline page. */
var FR_PAGE = {
    sessionID: null,
    pn: 1,
    reportIndex: 0,
    send: function (cmd, params, done) {
        var xhr = new XMLHttpRequest();
        xhr.open('POST', '?op=fr_write&cmd=' + cmd + '&sessionID=' + FR_PAGE.sessionID);
        xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        xhr.onload = function () {
            done(xhr.responseText);
        };
        xhr.send(params);
    },
    load: function (pn) {
        if (pn < 1) {
            return;
        }
        FR_PAGE.send('read_w_content', 'reportIndex=' + FR_PAGE.reportIndex + '&pn=' + pn, function (html) {
            FR_PAGE.pn = pn;
            var content = document.getElementById('fr-page-content');
            content.innerHTML = html + '<p><button onclick="FR_PAGE.verify()">Verify</button> '
                + '<button onclick="FR_PAGE.submit()">Submit</button> '
                + '<button onclick="FR_PAGE.rows(\'delete_rc_data\')">Delete row</button> '
                + '<button onclick="FR_PAGE.rows(\'undelete_w_data\')">Undo delete</button> '
                + '<button onclick="FR_PAGE.stash(\'stash\')">Stash</button> '
                + '<button onclick="FR_PAGE.stash(\'clearstash\')">Clear stash</button> '
                + '<button onclick="FR_PAGE.offline()">Offline page</button></p><pre id="fr-write-info"></pre>';
            var cells = content.querySelectorAll('td[widget]');
            for (var i = 0; i < cells.length; i++) {
                FR_PAGE.edit(cells[i]);
            }
            var sheets = document.createElement('p');
            FR_SHEETS.forEach(function (sheet, index) {
                var button = document.createElement('button');
                button.textContent = sheet.title;
                button.disabled = index === FR_PAGE.reportIndex;
                button.onclick = function () {
                    FR_PAGE.reportIndex = index;
                    FR_PAGE.cell = FR_PAGE.deleted = null;
                    FR_PAGE.load(1);
                };
                sheets.appendChild(button);
            });
            content.insertBefore(sheets, content.firstChild);
        });
    },
    /* an input in the cell of an editor; a change is sent to cal_write_cell. The append row button
       of a row appends a row after the rows of its cell. */
    edit: function (td) {
        var config = JSON.parse(td.getAttribute('widget'));
        if (config.type === 'button') {
            var button = document.createElement('button');
            button.textContent = config.text;
            button.onclick = function () {
                FR_PAGE.send('append_rc_data', 'reportIndex=' + FR_PAGE.reportIndex + '&count=1&beforePoint=false&tableId=0&ccolumn='
                    + td.getAttribute('col') + '&crow=' + td.getAttribute('row'), function () {
                    FR_PAGE.load(FR_PAGE.pn);
                });
            };
            td.appendChild(button);
            return;
        }
        var input = document.createElement('input');
        input.value = config.value == null ? '' : config.value;
        input.style.width = '95%';
        input.onfocus = function () {
            FR_PAGE.cell = td;
        };
        input.onchange = function () {
            var v = input.value, t = /^-?\d+$/.test(v) ? 'I' : /^-?\d*\.\d+$/.test(v) ? 'D' : 'S';
            var xml = '<WorkBook><Report name="' + FR_PAGE.reportIndex + '"><CellElementList><C c="'
                + td.getAttribute('col') + '" r="' + td.getAttribute('row') + '"><O t="' + t + '">'
                + v.replace(/&/g, '&amp;').replace(/</g, '&lt;') + '</O></C></CellElementList></Report></WorkBook>';
            FR_PAGE.send('cal_write_cell', 'editReportIndex=' + FR_PAGE.reportIndex + '&loadidxs=[' + FR_PAGE.reportIndex + ']&editcol=' + td.getAttribute('col')
                + '&editrow=' + td.getAttribute('row') + '&reportXML=' + encodeURIComponent(xml), function (text) {
                var changed = JSON.parse(text).array || [];
                for (var i = 0; i < changed.length; i++) {
                    var cell = document.querySelector('td[row="' + changed[i].row + '"][col="' + changed[i].col + '"] div');
                    if (cell && changed[i].idx === FR_PAGE.reportIndex) {
                        cell.textContent = changed[i].cv;
                    }
                }
            });
        };
        (td.firstChild || td).appendChild(input);
    },
    /* deletes the row of the cell last edited, or takes the last deletion back, by the first cell of the row */
    rows: function (cmd) {
        var td = cmd === 'delete_rc_data' ? FR_PAGE.cell : FR_PAGE.deleted;
        if (!td) {
            return;
        }
        td = td.parentNode.querySelector('td[col]');
        var col = td.getAttribute('col'), row = td.getAttribute('row');
        FR_PAGE.send(cmd, 'reportIndex=' + FR_PAGE.reportIndex + '&ccols=' + col + '&crows=' + row + '&ccolumn=' + col + '&crow=' + row, function () {
            FR_PAGE.deleted = cmd === 'delete_rc_data' ? td : null;
            FR_PAGE.cell = null;
            FR_PAGE.load(FR_PAGE.pn);
        });
    },
    /* keeps the filled values on the server for the next opening of the report, or clears them */
    stash: function (cmd) {
        FR_PAGE.send(cmd, '', function (text) {
            document.getElementById('fr-write-info').textContent = cmd + ': ' + (text || 'done');
        });
    },
    /* downloads the offline page: the sheet shown with its editors and the script FR_OFFLINE */
    offline: function () {
        FR_PAGE.send('read_w_content', 'reportIndex=' + FR_PAGE.reportIndex + '&isWriteOfflinePage=true', function (html) {
            var servlet = location.href.split('?')[0], query = location.search.substring(1);
            var page = '<!DOCTYPE html><html><head><meta charset="UTF-8"><title>' + document.title + '</title></head><body>'
                + html.replace(/<script>[\s\S]*?<\/script>/g, '')
                + '<p><button onclick="FR_OFFLINE_SUBMIT()">Submit</button></p><pre id="fr-write-info"></pre><script>'
                + FR_OFFLINE + '\nFR_OFFLINE(' + JSON.stringify(servlet) + ', ' + JSON.stringify(query) + ', '
                + FR_PAGE.reportIndex + ', ' + FR_SHEETS.length + ');<\/script></body></html>';
            var a = document.createElement('a');
            a.href = URL.createObjectURL(new Blob([page], {type: 'text/html'}));
            a.download = 'offline.html';
            document.body.appendChild(a);
            a.click();
        });
    },
    /* shows the verify messages of the sheet shown, or of all sheets before a submit; then calls
       passed when the values are good */
    verify: function (passed) {
        FR_PAGE.send('write_verify', passed ? '' : 'reportIndex=' + FR_PAGE.reportIndex, function (text) {
            var results = JSON.parse(text), info = results[results.length - 1].fr_verifyinfo;
            document.getElementById('fr-write-info').textContent = JSON.stringify(info.info);
            if (info.success && passed) {
                passed();
            }
        });
    },
    /* submits the data of all sheets once they are verified */
    submit: function () {
        FR_PAGE.verify(function () {
            FR_PAGE.send('submit_w_report', '', function (text) {
                var info = JSON.parse(text)[0].fr_submitinfo;
                document.getElementById('fr-write-info').textContent = info.success ? 'Submitted.' : info.failinfo;
            });
        });
    }
};

/* The script of the offline page of sheet reportIndex, filled in without the server: inputs for
   the editors, and append buttons that add a row below their row (each cell's row attribute counts
   the rows added above it). Submit asks the servlet for a new write session of the report
   (isWriteOfflinePage), sends it the values and the rows added (op=fr_off_write, in parts of
   dataClip, the last with f_end), verifies and submits them. A page opened from a file reads the
   answers as scripts that call FR_OFFLINE_DONE. */
function FR_OFFLINE(servlet, query, reportIndex, sheetCount) {
    var inserts = [], cells = document.querySelectorAll('td[widget]');
    function location(td) {
        return JSON.parse(td.getAttribute('widget')).location.replace(/\d+$/, '') + (Number(td.getAttribute('row')) + 1);
    }
    function editor(td, empty) {
        var config = JSON.parse(td.getAttribute('widget'));
        if (config.type === 'button') {
            var button = document.createElement('button');
            button.textContent = config.text;
            button.onclick = function () {
                var tr = td.parentNode, row = Number(td.getAttribute('row')), added = document.createElement('tr');
                inserts.push(inserts.length + '-1-' + location(td) + '-0');
                var below = document.querySelectorAll('td[row]');
                for (var i = 0; i < below.length; i++) {
                    if (Number(below[i].getAttribute('row')) > row) {
                        below[i].setAttribute('row', Number(below[i].getAttribute('row')) + 1);
                    }
                }
                for (var cell = tr.firstElementChild; cell; cell = cell.nextElementSibling) {
                    var copy = cell.cloneNode(false);
                    copy.removeAttribute('id');
                    copy.setAttribute('row', row + 1);
                    added.appendChild(copy);
                    if (copy.hasAttribute('widget')) {
                        editor(copy, true);
                    }
                }
                tr.parentNode.insertBefore(added, tr.nextSibling);
            };
            td.appendChild(button);
            return;
        }
        var input = document.createElement('input');
        input.value = empty || config.value == null ? '' : config.value;
        input.onchange = function () {
            td.value = /^-?\d+(\.\d+)?$/.test(input.value) ? Number(input.value) : input.value;
        };
        td.appendChild(input);
    }
    for (var i = 0; i < cells.length; i++) {
        editor(cells[i]);
    }
    function call(url, done) {
        var script = document.createElement('script');
        window.FR_OFFLINE_DONE = function (answer) {
            document.body.removeChild(script);
            done(answer);
        };
        script.src = url + '&callback=FR_OFFLINE_DONE';
        document.body.appendChild(script);
    }
    function send(sessionID, data, done) {
        var text = JSON.stringify(data), url = servlet + '?op=fr_off_write&sessionID=' + sessionID;
        (function next(from) {
            var last = from + 1500 >= text.length;
            call(url + '&dataClip=' + encodeURIComponent(text.substring(from, from + 1500)) + (last ? '&f_end=true' : ''),
                last ? done : function () {
                    next(from + 1500);
                });
        })(0);
    }
    window.FR_OFFLINE_SUBMIT = function () {
        var info = document.getElementById('fr-write-info');
        var config = [], values = {}, cells = document.querySelectorAll('td[widget]');
        for (var i = 0; i < sheetCount; i++) {
            config.push({insRowArray: i === reportIndex ? inserts : [], resultCells: i === reportIndex ? values : {}});
        }
        for (i = 0; i < cells.length; i++) {
            if (cells[i].value !== undefined) {
                values[location(cells[i])] = cells[i].value;
            }
        }
        call(servlet + '?' + query + '&isWriteOfflinePage=true', function (session) {
            var id = session.sessionID;
            send(id, {cmd: 'write_offline_import', config: config}, function () {
                send(id, {cmd: 'write_offline_verify'}, function (verify) {
                    var passed = verify[verify.length - 1].fr_verifyinfo;
                    if (!passed.success) {
                        info.textContent = JSON.stringify(passed.info);
                        return;
                    }
                    send(id, {cmd: 'write_offline_report'}, function (result) {
                        info.textContent = result.success ? 'Submitted.' : JSON.stringify(result);
                    });
                });
            });
        });
    };
}
