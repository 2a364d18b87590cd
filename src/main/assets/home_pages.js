/*
 * Stand-in for the graph screen's pages (graph, input and table, PAGE_android_LANG.html). The real
 * pages are a graphing renderer, which is not rebuilt: this script only defines the JavaScript
 * functions the app calls (HomeFragment and the app.graph pieces) and calls the app's bridge
 * (window.Android, GraphJsBridge) back, and plots nothing: each page shows what it was given as
 * text. The page is named by <body data-page="...">.
 */
var page = document.body.getAttribute('data-page');
// The floating input loads the input page without a bridge.
var bridge = window.Android || null;
var homeView = { xmin: -10, xmax: 10, ymin: -10, ymax: 10 };
var state = {
  functions: [],          // the expressions, one per line of the input page
  selected: 0,            // the line the caret is on
  settings: { viewport: copy(homeView), degreeMode: false, showGrid: true },
  plotInfo: null,         // the server's plotting info, as updateGraph gave it
  lastTouch: null,
  settingsOpen: false,
  tableFor: null
};

function copy(o) { return JSON.parse(JSON.stringify(o)); }

function call(name) {
  var args = Array.prototype.slice.call(arguments, 1);
  if (bridge && typeof bridge[name] === 'function') bridge[name].apply(bridge, args);
}

function show() {
  var out = document.getElementById('state');
  var v = state.settings.viewport;
  var lines = [page + ' page (stand-in, no plotting)'];
  if (page === 'input') {
    state.functions.forEach(function (f, i) { lines.push((i === state.selected ? '> ' : '  ') + f); });
  } else if (page === 'graph') {
    lines.push('view x ' + v.xmin.toFixed(2) + '..' + v.xmax.toFixed(2) + ', y ' + v.ymin.toFixed(2) + '..' + v.ymax.toFixed(2));
    state.functions.forEach(function (f) { lines.push('  ' + f); });
    if (state.lastTouch) lines.push('touched ' + state.lastTouch.join(', '));
    if (state.tableFor !== null) lines.push('table for ' + state.tableFor);
    if (state.settingsOpen) lines.push('settings: ' + JSON.stringify(state.settings));
  } else {
    lines.push(state.tableFor === null ? 'no table' : 'table for ' + state.tableFor);
  }
  out.textContent = lines.join('\n');
  links();
}

// A step-by-step link per expression; the app opens these natively (HomeWebViewClient).
function links() {
  var box = document.getElementById('links');
  if (!box) return;
  box.innerHTML = '';
  if (page !== 'graph') return;
  state.functions.forEach(function (f) {
    var a = document.createElement('a');
    a.href = 'step-by-step/' + encodeURIComponent(f);
    a.textContent = 'Step by step: ' + f;
    box.appendChild(a);
    box.appendChild(document.createElement('br'));
  });
}

function splitFunctions(text) {
  return String(text || '').split(';').map(function (f) { return f.trim(); }).filter(function (f) { return f.length > 0; });
}

// ---- called on every page
function setup(range, step) { state.step = step; show(); return true; }
function resize() { show(); return true; }
function loadBlankGraph() {
  state.functions = []; state.selected = 0; state.plotInfo = null;
  show();
  if (page === 'graph') call('finishedLoadingGraph');
  return true;
}

// ---- graph page
function clearGraph() { state.functions = []; state.plotInfo = null; state.tableFor = null; show(); return true; }
// The graph page draws the functions; the input page, which holds the graph's functions, lists
// them with the caret at the end of the last one.
function loadGraphFromFunctions(text) {
  state.functions = splitFunctions(text);
  state.selected = Math.max(0, state.functions.length - 1);
  show();
  call('finishedLoadingGraph');
  return state.functions.length;
}
function updateGraph(info) {
  state.plotInfo = info;
  if (info && info.functions) state.functions = info.functions.map(function (f) { return f.input; });
  if (info && info.viewport) { state.settings.viewport.xmin = info.viewport.xmin; state.settings.viewport.xmax = info.viewport.xmax; }
  show();
  call('finishedLoadingGraph');
  return true;
}
function getSettings() { return state.settings; }
function zoom(amount, x, y) {
  var v = state.settings.viewport, f = 1 / (1 + amount);
  var cx = (v.xmin + v.xmax) / 2, cy = (v.ymin + v.ymax) / 2;
  v.xmin = cx + (v.xmin - cx) * f; v.xmax = cx + (v.xmax - cx) * f;
  v.ymin = cy + (v.ymin - cy) * f; v.ymax = cy + (v.ymax - cy) * f;
  show();
  call('showHome', true);
  return true;
}
function pan(dx, dy) {
  var v = state.settings.viewport;
  var sx = (v.xmax - v.xmin) / Math.max(1, window.innerWidth), sy = (v.ymax - v.ymin) / Math.max(1, window.innerHeight);
  v.xmin -= dx * sx; v.xmax -= dx * sx; v.ymin += dy * sy; v.ymax += dy * sy;
  show();
  return true;
}
function donePanning() { show(); call('showHome', true); return true; }
function touch(x, y) { state.lastTouch = [x, y]; show(); return true; }
function homePressed() { state.settings.viewport = copy(homeView); show(); call('showHome', false); return true; }
function buildShare() {
  var canvas = document.createElement('canvas');
  canvas.width = 320; canvas.height = 200;
  var g = canvas.getContext('2d');
  g.fillStyle = '#ffffff'; g.fillRect(0, 0, canvas.width, canvas.height);
  g.fillStyle = '#1a73e8'; g.font = '16px sans-serif';
  state.functions.forEach(function (f, i) { g.fillText(f, 10, 24 + 20 * i); });
  call('shareData', canvas.toDataURL('image/png'));
  return true;
}
function toggleSettings() {
  state.settingsOpen = !state.settingsOpen;
  show();
  call('log', 'Settings', state.settingsOpen ? 'Open' : 'Close', null);
  if (!state.settingsOpen) { call('settingsUpdated', true); call('onCloseSettings'); }
  return state.settingsOpen;
}
function toggleTable(latex, index) {
  state.tableFor = state.tableFor === null ? latex : null;
  show();
  if (state.tableFor === null) call('onCloseTable');
  return state.tableFor === null ? -1 : index;
}

// ---- input page (and the floating input)
function getFunctionList() { return state.functions; }
function getPlotInfo() { return state.functions.length ? { formulas: state.functions } : null; }
function addToInput(text, offset) {
  // A new line starts the next expression.
  if (text === '\n') { state.selected = state.functions.length; state.functions.push(''); show(); return true; }
  if (!state.functions.length) state.functions.push('');
  state.functions[state.selected] += text;
  show();
  return true;
}
function addToInputFloating(text) { return addToInput(text, 0); }
function revert() {
  var f = state.functions[state.selected];
  if (f === undefined) return false;
  if (f.length > 1) {
    state.functions[state.selected] = f.slice(0, -1);
  } else {
    state.functions.splice(state.selected, 1);
    state.selected = Math.max(0, state.selected - 1);
    call('notifyRemovedGraph', f);
  }
  show();
  return true;
}
function moveLeft() { return true; }
function moveRight() { return true; }
function scrollUp() { window.scrollTo(0, 0); return true; }
function enableMagnifyingGlass() { return true; }
function getCurrentlySelectedLatexAndIndex() {
  return state.functions.length ? [state.functions[state.selected], state.selected] : ['', -1];
}

// ---- table page
function isMultipleFunctions() { return false; }
function closeTable() { state.tableFor = null; show(); call('onCloseTable'); }

show();
if (page === 'graph') call('readyForGraph');
if (page === 'input') call('readyForInput');
