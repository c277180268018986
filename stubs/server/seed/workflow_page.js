// Stand-in for the workflow form's own script (the form engine TFE and the jQuery the form pages carry),
// which can't be had here: the part the stand-in's form page and the app's injected scripts use.
function Q(els) { this.els = els; this.length = els.length; }
function quote(s) { return s.replace(/\[([\w-]+)([$^]?=)([^\]"']+)\]/g, '[$1$2"$3"]'); }
function query(root, s) {
    var m = /^(.*):contains\("(.*)"\)$/.exec(s);
    var els = [].slice.call(root.querySelectorAll(quote(m ? m[1] : s)));
    return m ? els.filter(function (e) { return e.textContent.indexOf(m[2]) >= 0; }) : els;
}
function $(s) { return new Q(typeof s === 'string' ? query(document, s) : [s]); }
Q.prototype = {
    eq: function (i) { return new Q(this.els.slice(i, i + 1)); },
    children: function (s) {
        var r = [];
        this.els.forEach(function (e) { [].forEach.call(e.children, function (c) { if (!s || c.matches(quote(s))) r.push(c); }); });
        return new Q(r);
    },
    find: function (s) { var r = []; this.els.forEach(function (e) { r = r.concat(query(e, s)); }); return new Q(r); },
    click: function () { this.els.forEach(function (e) { e.click(); }); return this; },
    val: function (v) { this.els.forEach(function (e) { e.value = v; }); return this; },
    text: function (v) { this.els.forEach(function (e) { e.textContent = v; e.value = v; }); return this; },
    attr: function (n, v) { this.els.forEach(function (e) { e[n] = v; }); return this; }
};

function ajax(method, url, body, done) {
    var x = new XMLHttpRequest();
    x.open(method, url);
    if (body !== null) x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
    x.onload = function () { done(x); };
    x.send(body);
}

// The form engine: an action asks in the tip box; its OK button posts the form to the action agent.
var TFE = {
    act: null,
    ask: function (act, message) {
        TFE.act = act;
        $('#S_tipboxInfo').text(message);
        document.getElementById('S_tipbox').style.display = '';
    },
    Submit: function () { TFE.ask('1', '确定提交？'); },
    Notion: function () { TFE.act = null; },
    Retrace: function () { TFE.ask('5', '确定退回？'); },
    Direct: function () { TFE.ask('9', '确定直送？'); },
    Hang: function () { TFE.ask('97', '确定挂起流程？'); },
    Interrupt: function () { TFE.ask('98', '确定终止流程？'); },
    CanHang: function () { TFE.ask('99', '确定解除挂起？'); },
    ForwardEdit: function () { TFE.ask('forward', '确定转发？'); },
    ForwardRead: function () { TFE.ask('10', '确定转发？'); },
    Describe: function () { window.open(location.pathname + '?opendocument'); },
    send: function () {
        var act = TFE.act, data = [];
        TFE.act = null;
        document.getElementById('S_tipbox').style.display = 'none';
        if (!act) return;
        [].forEach.call(document.getElementById('S_Form').elements, function (e) {
            if (e.name && !((e.type === 'radio' || e.type === 'checkbox') && !e.checked)) {
                data.push(encodeURIComponent(e.name) + '=' + encodeURIComponent(e.value));
            }
        });
        ajax('POST', S_ActionUrl + '&action=' + act, data.join('&'), function (x) {
            if (x.responseText.indexOf('WF_UserSelect_Tools') >= 0) {
                document.getElementById('WF_UserSelect').innerHTML = x.responseText;
                TFE.act = '1';
            } else if (x.status === 200) {
                location.reload();
            } else {
                S_ShowTipBox(x.responseText.replace(/<[^>]*>/g, ''));
            }
        });
    }
};

// The user choice tool of a submit: adds the users named in #uid_<step> to that step's choice.
var WF_UserSelect_Tools = {
    targetId: '',
    addUserSelect: function () {
        var box = document.getElementById('uid_' + WF_UserSelect_Tools.targetId);
        box.value.split(';').forEach(function (id) {
            if (id) box.insertAdjacentHTML('beforebegin', '<input type="checkbox" name="se_Select" value="|' + id + '">' + id);
        });
    }
};

function S_ShowTipBox(message) { alert(message); }
function selectOrg(config) { alert('请在电脑上选择人员'); }
function openFile(url) { window.open('/' + url); }
function yunPanUpload(tableId, dbPath) { alert('请在电脑上添加云盘文件'); }
function onYunPanUploadFinish(result, dbname, tableId) { loadFiles(); }
function deleteFile(unid) {
    ajax('POST', S_FileUrl.replace(/vws_FileInfo\?.*$/, 'ag_DeleteFile?openagent&cid=' + S_Cid + '&unid=' + unid), '', loadFiles);
}
function loadFiles() {
    ajax('GET', S_FileUrl, null, function (x) {
        var html = '', db = S_FileUrl.substring(1, S_FileUrl.indexOf('/vws_FileInfo'));
        [].forEach.call(x.responseXML.getElementsByTagName('text'), function (t) {
            var f = JSON.parse('{' + t.textContent + '}');
            html += '<div><a href="#" onclick="openFile(\'' + db + '/0/' + f.txUnid + '/$FILE/' + encodeURIComponent(f.txFileName)
                + '\');return false;">' + f.txFileName + '</a> ' + f.txFileSize
                + ' <a href="#" onclick="deleteFile(\'' + f.txUnid + '\');return false;">删除</a></div>';
        });
        document.getElementById('S_FileList').innerHTML = html
            + '<input type="button" value="云盘添加" onclick="yunPanUpload(\'_Swf_ATT\', \'' + db + '\')">';
    });
}
window.addEventListener('load', function () {
    loadFiles();
    document.getElementById('S_bttipboxOK').onclick = TFE.send;
    document.getElementById('S_bttipboxCancel').onclick = function () {
        TFE.act = null;
        document.getElementById('S_tipbox').style.display = 'none';
    };
});
